package unnamed;

/**
 * The library's HTTP client, created by GrouplinkManager.getHttpClient and cached on its
 * DefaultConfigSource; HttpClientImpl also uploads as a RequestUploader.
 */
public interface HttpClient {
}
