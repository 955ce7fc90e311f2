package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

/**
 * Reads the mean RSSI of each signal id in micro_interaction_RSSI: the ids go into ids, and each
 * id is mapped to its mean (Double) in summary.
 */
public class RssiSummaryTask extends DatabaseTask {

    public final List ids;
    public final Map summary;

    public RssiSummaryTask(RequestDatabase requestDatabase, List ids, Map summary) {
        this.ids = ids;
        this.summary = summary;
    }

    @Override
    public void work(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select major_minor, avg(rssi) from micro_interaction_RSSI"
                + " group by major_minor", null);
        try {
            while (cursor.moveToNext()) {
                Long id = cursor.getLong(0);
                ids.add(id);
                summary.put(id, cursor.getDouble(1));
            }
        } finally {
            cursor.close();
        }
    }
}
