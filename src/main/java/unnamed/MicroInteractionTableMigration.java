package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class MicroInteractionTableMigration extends DatabaseTask {

    public final String  tableName;

    public MicroInteractionTableMigration(DatabaseHelper dbHelper, SQLiteDatabase db, String tableNameRssi) {
        super(db);
        this.tableName = tableNameRssi;
    }


    @Override
    public void work(SQLiteDatabase db) {
        // tableName is concatenated into the SQL, so it must be a plain identifier. The statement
        // fails if the table exists.
        db.execSQL("CREATE TABLE " + tableName
                + "(_id integer primary key autoincrement,request_body text,major_minor text,date text)");
    }

}
