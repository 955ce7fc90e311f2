package unnamed;

/**
 * Uploads the stored rows of a table (the target) to the upload server.
 */
public interface RequestUploader {
    void sendSignals(String payload, String target);
}
