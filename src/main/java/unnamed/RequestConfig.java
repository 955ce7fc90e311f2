package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for HttpRequestExecutor: address, method, query parameters (in insertion order),
 * body with its content type, the App-Key, the hex TOTP seed and the response parser.
 */
public class RequestConfig {
    public final String url;
    public final HttpMethod method;
    public final Map<String, String> queryParams = new LinkedHashMap<>();
    public final String contentType;
    public final PayloadHolder body;
    public final String appKey;
    public final String totpSecret;
    public final ResultCallback<String> responseParser;

    public RequestConfig(String url, HttpMethod method, String contentType, PayloadHolder body,
                         String appKey, String totpSecret, ResultCallback<String> responseParser) {
        this.url = url;
        this.method = method;
        this.contentType = contentType;
        this.body = body;
        this.appKey = appKey;
        this.totpSecret = totpSecret;
        this.responseParser = responseParser;
    }

    public ResultCallback<String> getResponseParser() {
        return responseParser;
    }
}
