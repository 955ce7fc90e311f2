package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Fills results with major_minor mapped to duration for entry/exit pairs whose exit happened more
 * than a minute ago.
 */
public class InteractionDurationMigration extends DatabaseTask{

    public final Map results;

    public InteractionDurationMigration(Map results){
        this.results = results;
    }

    @Override
    public void work(SQLiteDatabase db) {

        // Durations of interactions that ended more than a minute ago
        String query = String.format("SELECT a.major_minor, b.date - a.date as duration FROM %s a" +
                        " JOIN %s b ON a.major_minor = b.major_minor" +
                        " AND a.inOut = 1 AND b.inOut = 0 WHERE b.date < %s"
                , "micro_interaction", "micro_interaction", System.currentTimeMillis() - (1000 * 60));

        Cursor result = db.rawQuery(query,null);

        if (result.getCount() == 0) {
            // There are no matching records
            result.close();
            return;
        }

        // Start get data rows.
        result.moveToFirst();
        Long id;
        Long duration;

        do {
            id = result.getLong(0);
            duration = result.getLong(1);

            results.put(id,duration);

        } while (result.moveToNext());

        result.close();
    }

}
