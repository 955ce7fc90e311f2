package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows read from the request table and packed into one upload body.
 */
public class SignalBatch {
    public List<StoredRecord> rows = new ArrayList<>();

    /**
     * Keeps the given list itself, not a copy.
     */
    public SignalBatch(List<StoredRecord> list) {
        this.rows = list;
    }

    /**
     * Column order is row id, payload, timestamp, request id. An empty cursor gives an empty
     * batch. An error keeps the rows read so far, and the cursor is always closed.
     */
    public SignalBatch(Cursor cursor) {
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Integer rowId = cursor.getInt(0);
                    String payload = cursor.getString(1);
                    Long timestamp = cursor.getLong(2);
                    Long requestId = cursor.getLong(3);
                    StoredRecord group = new StoredRecord(rowId, payload, timestamp, requestId);
                    rows.add(group);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    public List<Integer> getIds() {
        ArrayList<Integer> list = new ArrayList<>();
        for (StoredRecord info : rows) {
            list.add(info.rowId);
        }
        return list;
    }

    /**
     * i must be below rows.size(), otherwise get throws.
     */
    public Long getTimestamp(int i) {
        StoredRecord info = rows.get(i);
        return info.timestamp;
    }

    /**
     * Builds {"apikey", "msgs", "status"}. Payloads go into "msgs" as strings, not parsed JSON. A
     * missing key falls back to "unknown token".
     */
    public EndpointConfig toRequest(Context context) {
        JSONObject data = new JSONObject();
        try {
            ArrayList<String> list = new ArrayList<>();
            for (StoredRecord i : rows) {
                list.add(i.payload);
            }
            JSONArray array = new JSONArray(list);
            JSONObject payload = new JSONObject();
            String apiKey = context.getSharedPreferences("gl_data_store_build", 0)
                    .getString("apikey", "unknown token");
            payload.put("apikey", apiKey);
            payload.put("msgs", array);
            try {
                BeaconJsonBuilder.putStatus(payload, context, null);
            } catch (Exception e) {
                // A failure while adding the status still sends the batch, with an empty status.
                payload.put("status", "");
            }
            data = payload;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new EndpointConfig.PayloadBuilder(data);
    }
}
