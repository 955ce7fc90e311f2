package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates micro_interaction: entry (inOut 1) and exit (inOut 0) rows per major_minor, dated in
 * milliseconds (see InteractionDurationMigration).
 */
public class MicroInteractionCreateMigration extends DatabaseTask {

    public MicroInteractionCreateMigration(DatabaseHelper dbHelper, SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void work(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE micro_interaction(_id integer primary key autoincrement,"
                + "request_body text,major_minor text,inOut integer,date integer)");
    }
}
