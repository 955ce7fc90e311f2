package unnamed;

import com.andriod.lib.workers.UploaderWorker;

/**
 * Runs one upload on an executor thread. Any Throwable from postRequest, Errors included, is
 * printed and swallowed, so nothing reaches the thread's caller.
 */
public class UploadTask implements Runnable {

    public final UploaderWorker worker;
    public final String uploadUrl;
    public final String authToken;
    public final String batchId;
    public final String deviceKey;
    public final ResultCallback listener;


    public UploadTask(
            UploaderWorker worker,
            String uploadUrl,
            String authToken,
            String batchId,
            String deviceKey,
            ResultCallback listener
    ) {
        this.worker = worker;
        this.uploadUrl = uploadUrl;
        this.authToken = authToken;
        this.batchId = batchId;
        this.deviceKey = deviceKey;
        this.listener = listener;
    }


    @Override
    public void run() {

        try {
            worker.postRequest(uploadUrl, authToken, batchId, deviceKey, listener);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
