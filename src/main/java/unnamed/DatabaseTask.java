/*
 * Runs a subclass's work inside one SQLite transaction. The transaction is marked successful only
 * if work returns normally, so an exception is printed and rolls the changes back.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Background task to run.
 */
public abstract class DatabaseTask implements Runnable {
    public SQLiteDatabase database;

    public DatabaseTask(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Leaves database null, so it must be assigned before run, or beginTransaction fails.
     */
    public DatabaseTask() {
    }

    public abstract void work(final SQLiteDatabase database);

    @Override
    public final void run() {
        database.beginTransaction();
        try {
            work(database);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }
}
