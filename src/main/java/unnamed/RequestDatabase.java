package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The library's store of sightings waiting for upload. Runs each DatabaseTask on the calling
 * thread against the writable database of its DatabaseHelper.
 */
public class RequestDatabase {

    /**
     * Receives the signal ids stored in overflow_sr (see OverflowIdsQuery).
     */
    public interface IdsCallback {
        void onIds(List<Long> ids);
    }

    public final DatabaseHelper helper;

    public RequestDatabase(Context context) {
        this.helper = new DatabaseHelper(context);
    }

    /**
     * Sets the task's database to the writable database and runs it in its transaction.
     */
    public void execute(DatabaseTask task) {
        task.database = helper.getWritableDatabase();
        task.run();
    }

    /**
     * Stores one JSON payload with its timestamp and request (signal) id in the given table.
     */
    public void insertRequest(String json, long timestamp, final String table, long requestId) {
        final ContentValues values = new ContentValues();
        values.put("request_body", json);
        values.put("major_minor", requestId);
        values.put("date", timestamp);
        execute(new DatabaseTask() {
            @Override
            public void work(SQLiteDatabase database) {
                database.insertOrThrow(table, null, values);
            }
        });
    }

    /**
     * All rows of the table, as row id, payload, timestamp and request id.
     */
    public SignalBatch fetchBatch(String table) {
        SignalBatch[] results = new SignalBatch[1];
        StringBuilder query = new StringBuilder("select _id, request_body, date, major_minor from ")
                .append(table);
        execute(new CursorFetcher(this, query, results));
        return results[0];
    }

    /**
     * Deletes the rows of the table whose row id is in ids.
     */
    public void deleteRows(final String table, List<Integer> ids) {
        StringBuilder where = new StringBuilder("_id in (");
        final String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        final String whereClause = where.append(")").toString();
        execute(new DatabaseTask() {
            @Override
            public void work(SQLiteDatabase database) {
                database.delete(table, whereClause, args);
            }
        });
    }
}
