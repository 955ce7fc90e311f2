package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Prunes old RSSI rows, stores each sighting in micro_interaction_RSSI, then copies the RSSI
 * summary into the caller's map.
 */
public class RssiBatchMigration extends DatabaseTask{

    public final RequestDatabase requestDatabase;

    public final List sightings;

    public final Context context;

    public final Map results;

    public RssiBatchMigration(RequestDatabase requestDatabase, List sightings, Context context, Map results){
        this.requestDatabase = requestDatabase;
        this.sightings = sightings;
        this.context = context;
        this.results =results;
    }

    @Override
    public void work(SQLiteDatabase db) {
        // Clear old RSSI records
        String deleteQuery = "delete from micro_interaction_RSSI where timestampOsNanos < "
                + Logger.toNanos(requestDatabase.helper.context) + " - 13000000000";
        requestDatabase.execute(new RawSqlTask(requestDatabase, deleteQuery));

        // insert data beacon sightings in statement
        RequestDatabase storageUtils = GrouplinkManager.getInstance(context).getStorage();
        for (BeaconSighting beaconSighting : (List<BeaconSighting>) sightings) {
            RequestModels.JsonRecord record = null;
            try {
                JSONObject json = new JSONObject();
                SightingSerializer.write(context, json, beaconSighting);
                record = new RequestModels.JsonRecord(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            storageUtils.execute(new InsertSightingTask(storageUtils, "micro_interaction_RSSI", record, beaconSighting));
        }

        // Get rssi inter data
        ArrayMap rssiMap = new ArrayMap<>();
        ArrayList rssiList = new ArrayList<>();
        requestDatabase.execute(new RssiSummaryTask(requestDatabase, rssiList, rssiMap));
        // results receives whatever RssiSummaryTask put into rssiMap. rssiList is not read
        // afterwards.
        results.putAll(rssiMap);

    }
}
