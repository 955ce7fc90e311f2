package unnamed;

import android.content.Context;

import com.andriod.lib.workers.UploaderWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the stored rows of a table to the address of the system property gl.upload.url plus
 * "/" and the table, with the hex TOTP seed of the system property gl.totp.seed. Each upload
 * runs as an UploadTask on the client's own thread; the rows sent are deleted on success and kept
 * on failure, and retries wait for the Fibonacci backoff of RequestBackoffKey.
 */
public class HttpClientImpl implements HttpClient, RequestUploader {
    public static final String TAG = "HttpClient";
    public static final String UPLOAD_URL_PROPERTY = "gl.upload.url";
    public static final String TOTP_SEED_PROPERTY = "gl.totp.seed";

    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "uploader");
        thread.setDaemon(true);
        return thread;
    });

    public HttpClientImpl(Context context) {
        this.context = context;
    }

    /**
     * payload (the time the upload was queued) is sent as the batch id; nothing is sent when the
     * table is empty or the backoff has not run out.
     */
    @Override
    public void sendSignals(String payload, final String target) {
        if (!RequestBackoffKey.isRetryDue(context)) {
            Logger.log(TAG, "upload of " + target + " waits for the backoff");
            return;
        }
        final RequestDatabase storage = GrouplinkManager.getInstance(context).getStorage();
        final SignalBatch batch = storage.fetchBatch(target);
        if (batch == null || batch.rows.isEmpty()) {
            return;
        }
        final EndpointConfig request = batch.toRequest(context);
        final String body = request.data.toString();
        ResultCallback<String> listener = new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                storage.deleteRows(target, batch.getIds());
                Logger.log(new RequestSuccessMessage(response, body));
                GrouplinkManager.getInstance(context).updateRequestBackoff(false);
            }

            @Override
            public void onError(Throwable e) {
                Logger.log(TAG, "upload of " + target + " failed: " + e);
                Logger.log(new RequestFailedMessage(String.valueOf(e), body));
                GrouplinkManager.getInstance(context).updateRequestBackoff(true);
            }
        };
        String url = System.getProperty(UPLOAD_URL_PROPERTY) + "/" + target;
        executor.execute(new UploadTask(new UploaderWorker(request), url,
                request.data.optString("apikey"), payload,
                System.getProperty(TOTP_SEED_PROPERTY), listener));
    }
}
