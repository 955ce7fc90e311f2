package unnamed;

/**
 * The response parser HttpRequestExecutor uses when its request names none: logs the outcome
 * with the request's address.
 */
public class RequestCallback implements ResultCallback<String> {
    public final HttpRequestExecutor executor;

    public RequestCallback(HttpRequestExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void onSuccess(String response) {
        Logger.log(HttpRequestExecutor.TAG, "response from " + executor.request.url + ": " + response);
    }

    @Override
    public void onError(Throwable e) {
        Logger.log(HttpRequestExecutor.TAG, "request to " + executor.request.url + " failed: " + e);
    }
}
