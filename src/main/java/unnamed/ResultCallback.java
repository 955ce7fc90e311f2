package unnamed;

/**
 * Success delivers the response; failure delivers the Throwable instead.
 */
public interface ResultCallback<Response> {
    void onSuccess(Response list);

    void onError(Throwable e);
}
