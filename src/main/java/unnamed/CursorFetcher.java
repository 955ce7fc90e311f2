/*
 * Runs an SQL text built elsewhere against the database handed to work, and passes the resulting
 * cursor back, wrapped in a SignalBatch, through a one-slot array.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CursorFetcher extends DatabaseTask {
    public final StringBuilder query;
    /**
     * Serves as an out-parameter: work writes only index 0, so the array needs at least one slot.
     */
    public final SignalBatch[] results;

    public CursorFetcher(RequestDatabase requestDatabase, StringBuilder query, SignalBatch[] results) {
        this.query = query;
        this.results = results;
    }

    @Override
    public void work(SQLiteDatabase db) {
        // The builder is read when work runs, so anything appended before then is included; no
        // bind arguments are passed.
        Cursor cursor = db.rawQuery(query.toString(), null);
        results[0] = new SignalBatch(cursor);
    }
}
