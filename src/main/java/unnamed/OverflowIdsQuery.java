/*
 * Reads every row of the overflow_sr table and passes the third column of each row, as a long, to
 * the supplied callback. The callback runs inside work on the calling thread and receives a list,
 * possibly empty, unless rawQuery itself throws.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class OverflowIdsQuery extends DatabaseTask{
    public final RequestDatabase owner;
    public final RequestDatabase.IdsCallback callback;

    public OverflowIdsQuery(RequestDatabase requestDatabase, RequestDatabase.IdsCallback callback) {
        this.owner = requestDatabase;
        this.callback = callback;
    }

    @Override
    public void work(SQLiteDatabase db) {

        Cursor cursor = db.rawQuery("select * from overflow_sr", null);
        ArrayList<Long> overflowIds = getIdsFromCursor(cursor);
        callback.onIds(overflowIds);

    }

    /**
     * Column 2 is taken by position from "select *", so the result depends on the table's column
     * order. A failure while reading is printed and the ids gathered so far are returned; the
     * cursor is closed in every case.
     */
    private ArrayList<Long> getIdsFromCursor(Cursor cursor) {
        ArrayList<Long> overflowIds = new ArrayList<>();
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    overflowIds.add(cursor.getLong(2));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return overflowIds;
    }
}
