package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Migration that deletes a table from the database and executes its respective creation migration
 */
public class TableDropMigration extends DatabaseTask {
    public final String tableName;

    public final DatabaseHelper creator;

    public TableDropMigration(DatabaseHelper controller, SQLiteDatabase db, String tableName) {
        super(db);
        this.creator = controller;
        this.tableName = tableName;
    }

    @Override
    public void work(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);

        switch (tableName) {
            case "errors":
                creator.runTransaction(new ErrorsTableMigration(creator, database));
                break;
            case "overflow_sr":
                creator.runTransaction(new OverflowSrCreateMigration(creator, database));
                break;
            case "micro_interaction":
                creator.runTransaction(new MicroInteractionCreateMigration(creator, database));
                break;
            case "micro_interaction_RSSI":
                creator.runTransaction(new RssiTableCreator(creator, database));
                break;
            // Any other name is recreated as a micro-interaction table under that same name.
            default:
                creator.runTransaction(new MicroInteractionTableMigration
                        (creator, database, tableName));
        }
    }
}
