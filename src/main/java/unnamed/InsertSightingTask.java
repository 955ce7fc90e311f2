package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores one sighting with its JSON record in an RSSI table.
 */
public class InsertSightingTask extends DatabaseTask {

    public final String table;
    public final RequestModels.JsonRecord record;
    public final BeaconSighting sighting;

    public InsertSightingTask(RequestDatabase requestDatabase, String table,
                              RequestModels.JsonRecord record, BeaconSighting sighting) {
        this.table = table;
        this.record = record;
        this.sighting = sighting;
    }

    @Override
    public void work(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("request_body", record.json.toString());
        values.put("major_minor", sighting.signalKey.id);
        values.put("rssi", sighting.rssi);
        values.put("timestampOsNanos", sighting.createdAtNanos);
        values.put("date", sighting.foundAt);
        db.insertOrThrow(table, null, values);
    }
}
