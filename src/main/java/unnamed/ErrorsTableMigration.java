package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class ErrorsTableMigration extends DatabaseTask{


    public ErrorsTableMigration(DatabaseHelper dbHelper, SQLiteDatabase db) {
        super(db);
    }


    @Override
    public void work(SQLiteDatabase db) {
        // Plain CREATE TABLE, so it fails if errors already exists.
        db.execSQL("CREATE TABLE errors(_id integer primary key autoincrement,request_body text,date text)");
    }

}
