package unnamed;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * An upload body: the batch JSON (SignalBatch.toRequest) and the form it is posted in.
 */
public class EndpointConfig {
    public final JSONObject data;
    public final String contentType;
    public final PayloadHolder body;

    public EndpointConfig(JSONObject data, String contentType, PayloadHolder body) {
        this.data = data;
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * Posts the JSON text gzip-compressed, as application/x-gzip.
     */
    public static class PayloadBuilder extends EndpointConfig {
        public PayloadBuilder(JSONObject data) {
            super(data, "application/x-gzip", new PayloadHolder(gzip(data.toString())));
        }

        public static byte[] gzip(String text) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return bytes.toByteArray();
        }
    }
}
