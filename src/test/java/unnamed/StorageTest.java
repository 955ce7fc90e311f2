/*
 * Robolectric tests for the request database that the manager singleton hands out. They cover
 * inserting rows and reading them back as a SignalBatch, deleting rows by id, the column layout of
 * the five tables and the empty recreation on upgrade, and tasks run through store.execute that
 * deliver results into caller-owned collections or callbacks. setUp drops the singleton so each
 * test starts from a new manager's storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private Context context;
    private RequestDatabase store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        GrouplinkManager.instance = null;
        store = GrouplinkManager.getInstance(context).getStorage();
    }

    @Test
    public void storedRequestsAreReadBackAsBatchAndDeleted() {
        // Arguments are payload JSON, date, table and signal id; the two rows differ in date
        // (1000, 2000) and id (42, 43).
        store.insertRequest("{\"id\":42}", 1000L, "requests", 42L);
        store.insertRequest("{\"id\":43}", 2000L, "requests", 43L);

        SignalBatch batch = store.fetchBatch("requests");
        assertEquals(2, batch.rows.size());
        // Rows come back in insertion order, so row 0 is the id-42 payload and row 1 carries date
        // 2000.
        assertEquals("{\"id\":42}", batch.rows.get(0).payload);
        assertEquals(Long.valueOf(2000L), batch.getTimestamp(1));

        // Deletion uses the batch's _id values, not the signal ids stored in major_minor.
        store.deleteRows("requests", Collections.singletonList(batch.getIds().get(0)));
        SignalBatch left = store.fetchBatch("requests");
        assertEquals(1, left.rows.size());
        assertEquals("{\"id\":43}", left.rows.get(0).payload);
    }

    @Test
    public void tablesHaveTheirShapesAndUpgradeRecreatesThemEmpty() {
        Map<String, List<String>> shapes = new HashMap<>();
        shapes.put("requests", Arrays.asList("_id", "request_body", "major_minor", "date"));
        shapes.put("errors", Arrays.asList("_id", "request_body", "date"));
        shapes.put("overflow_sr", Arrays.asList("_id", "request_body", "major_minor", "date"));
        shapes.put("micro_interaction",
                Arrays.asList("_id", "request_body", "major_minor", "inOut", "date"));
        shapes.put("micro_interaction_RSSI", Arrays.asList("_id", "request_body", "major_minor",
                "rssi", "timestampOsNanos", "date"));
        SQLiteDatabase db = store.helper.getWritableDatabase();
        for (String table : shapes.keySet()) {
            assertEquals(table, shapes.get(table), columns(db, table));
        }

        store.insertRequest("{}", 1L, "requests", 1L);
        // onUpgrade is called directly on the open database; afterwards the same layouts must
        // exist and the row inserted just before must be gone.
        store.helper.onUpgrade(db, 1, 2);
        for (String table : shapes.keySet()) {
            assertEquals(table, shapes.get(table), columns(db, table));
        }
        assertEquals(0, store.fetchBatch("requests").rows.size());
    }

    @Test
    public void overflowIdsComeFromTheStoredRequestIds() {
        store.insertRequest("{}", 5L, "overflow_sr", 7L);
        store.insertRequest("{}", 6L, "overflow_sr", 8L);
        final List<Long> ids = new ArrayList<>();
        // The query hands the ids to the callback; they are the stored major_minor values 7 and 8,
        // not the dates 5 and 6.
        store.execute(new OverflowIdsQuery(store, ids::addAll));
        assertEquals(Arrays.asList(7L, 8L), ids);
    }

    @Test
    public void interactionDurationPairsEntryWithExitEndedOverAMinuteAgo() {
        long now = System.currentTimeMillis();
        SQLiteDatabase db = store.helper.getWritableDatabase();
        // Id 5 enters at now-300 s and exits at now-120 s, so its exit is over a minute old and
        // its duration is 180000 ms.
        interaction(db, 5, 1, now - 300000);
        interaction(db, 5, 0, now - 120000);
        // Id 6's exit is only 10 s old, and id 7 has no exit, so only id 5 appears in the results.
        interaction(db, 6, 1, now - 100000);
        interaction(db, 6, 0, now - 10000); // ended within the last minute: not counted
        interaction(db, 7, 1, now - 300000); // no exit yet

        Map<Long, Long> results = new HashMap<>();
        store.execute(new InteractionDurationMigration(results));
        assertEquals(Collections.singletonMap(5L, 180000L), results);
    }

    @Test
    public void rssiBatchPrunesOldRowsAndSummarisesMeanPerSignal() {
        // The RSSI rows are timed in the logger's nanosecond clock; the id-9 row is stamped 14 s
        // earlier.
        long nanos = Logger.toNanos(context);
        store.execute(new InsertSightingTask(store, "micro_interaction_RSSI",
                new RequestModels.JsonRecord(new org.json.JSONObject()),
                sighting(9L, -20, nanos - 14000000000L)));

        // Id 3 has RSSI -60 and -70, mean -65; id 4 has the single reading -50.
        List<BeaconSighting> batch = Arrays.asList(sighting(3L, -60, nanos),
                sighting(3L, -70, nanos), sighting(4L, -50, nanos));
        Map<Long, Double> results = new HashMap<>();
        store.execute(new RssiBatchMigration(store, batch, context, results));

        Map<Long, Double> expected = new HashMap<>();
        expected.put(3L, -65.0);
        expected.put(4L, -50.0);
        assertEquals(expected, results);
        Cursor c = store.helper.getReadableDatabase()
                .rawQuery("select request_body from micro_interaction_RSSI", null);
        // The 14-s-old row is pruned and the three batch sightings are stored, leaving 3 rows.
        assertEquals(3, c.getCount());
        c.moveToFirst();
        // The first remaining row is the batch's first sighting, stored with RSSI -60 in its JSON
        // body.
        assertTrue(c.getString(0).contains("\"rssi\":-60"));
        c.close();
    }

    /**
     * Sightings with TX power -59 under the "test" protocol; only the id, RSSI and nanos vary.
     */
    private static BeaconSighting sighting(long id, int rssi, long nanos) {
        return new BeaconSighting(new BeaconSighting.SignalKey(id, "test"), "00:11:22:33:44:55",
                rssi, -59, new byte[0], System.currentTimeMillis(), nanos);
    }

    /**
     * Writes micro_interaction rows directly, with no request body, giving the duration migration
     * raw entry (1) and exit (0) rows.
     */
    private static void interaction(SQLiteDatabase db, long id, int inOut, long date) {
        ContentValues values = new ContentValues();
        values.put("major_minor", id);
        values.put("inOut", inOut);
        values.put("date", date);
        db.insert("micro_interaction", null, values);
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        // table_info returns one row per column in declaration order, and its "name" column holds
        // the column name.
        Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }
}
