package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates micro_interaction_RSSI: one row per sighting with its RSSI and its scan time in
 * elapsed-realtime nanoseconds (timestampOsNanos, see RssiBatchMigration).
 */
public class RssiTableCreator extends DatabaseTask {

    public RssiTableCreator(DatabaseHelper dbHelper, SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void work(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE micro_interaction_RSSI(_id integer primary key autoincrement,"
                + "request_body text,major_minor text,rssi integer,timestampOsNanos integer,date integer)");
    }
}
