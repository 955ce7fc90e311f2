package com.andriod.lib.workers;

import unnamed.EndpointConfig;
import unnamed.HttpMethod;
import unnamed.HttpRequestExecutor;
import unnamed.RequestConfig;
import unnamed.ResultCallback;

/**
 * Posts one upload body through HttpRequestExecutor and hands the response, or the failure, to
 * the request's response parser (the listener, else the executor's RequestCallback).
 */
public class UploaderWorker {
    public final EndpointConfig endpoint;

    public UploaderWorker(EndpointConfig endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * authToken is sent as App-Key, deviceKey is the hex TOTP seed of X-TOTP, batchId (the time the
     * upload was queued) goes in the query as "batch".
     */
    public void postRequest(String url, String authToken, String batchId, String deviceKey,
                            ResultCallback listener) {
        RequestConfig request = new RequestConfig(url, HttpMethod.POST, endpoint.contentType,
                endpoint.body, authToken, deviceKey, listener);
        request.queryParams.put("batch", batchId);
        HttpRequestExecutor executor = new HttpRequestExecutor(request);
        String response;
        try {
            response = executor.send();
        } catch (Exception e) {
            executor.responseParser.onError(e);
            return;
        }
        executor.responseParser.onSuccess(response);
    }
}
