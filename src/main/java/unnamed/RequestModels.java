package unnamed;

import org.json.JSONObject;

/**
 * Records stored in the request database.
 */
public class RequestModels {

    /**
     * A JSON object stored as a row's request_body.
     */
    public static class JsonRecord {
        public final JSONObject json;

        public JsonRecord(JSONObject json) {
            this.json = json;
        }
    }
}
