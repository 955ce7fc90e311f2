package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the library's database. A new database gets every table from its creation migration; an
 * upgrade drops each table and recreates it (TableDropMigration), so queued rows are not kept
 * across versions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "gl_requests.db";
    public static final int DATABASE_VERSION = 1;

    public static final String[] TABLES = {"requests", "errors", "overflow_sr", "micro_interaction",
            "micro_interaction_RSSI"};

    public final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runTransaction(new MicroInteractionTableMigration(this, db, "requests"));
        runTransaction(new ErrorsTableMigration(this, db));
        runTransaction(new OverflowSrCreateMigration(this, db));
        runTransaction(new MicroInteractionCreateMigration(this, db));
        runTransaction(new RssiTableCreator(this, db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            runTransaction(new TableDropMigration(this, db, table));
        }
    }

    /**
     * Runs a migration, whose database is already set, in its own (nested) transaction.
     */
    public void runTransaction(DatabaseTask task) {
        task.run();
    }
}
