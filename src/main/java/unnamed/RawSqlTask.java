package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs one SQL statement as given.
 */
public class RawSqlTask extends DatabaseTask {

    public final String sql;

    public RawSqlTask(RequestDatabase requestDatabase, String sql) {
        this.sql = sql;
    }

    @Override
    public void work(SQLiteDatabase db) {
        db.execSQL(sql);
    }
}
