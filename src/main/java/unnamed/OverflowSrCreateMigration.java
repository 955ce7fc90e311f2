package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates overflow_sr. Column 2 (major_minor) holds the signal id that OverflowIdsQuery reads.
 */
public class OverflowSrCreateMigration extends DatabaseTask {

    public OverflowSrCreateMigration(DatabaseHelper dbHelper, SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void work(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE overflow_sr"
                + "(_id integer primary key autoincrement,request_body text,major_minor text,date text)");
    }
}
