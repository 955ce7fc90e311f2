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

    public final RequestDatabase logStore;

    public final List batches;

    public final Context appContext;

    public final Map results;

    public RssiBatchMigration(RequestDatabase storageUtils, List beaconArrayList, Context theContext, Map rssiInfo){
        this.logStore = storageUtils;
        this.batches = beaconArrayList;
        this.appContext = theContext;
        this.results =rssiInfo;
    }

    @Override
    public void work(SQLiteDatabase db) {
        // Clear old RSSI records
        String deleteQuery = "delete from micro_interaction_RSSI where timestampOsNanos < "
                + Logger.toNanos(logStore.helper.context) + " - 13000000000";
        logStore.execute(new RawSqlTask(logStore, deleteQuery));

        // insert data beacon sightings in statement
        final List beaconArrayList = batches;
        Context theContext = appContext;
        RequestDatabase storageUtils = GrouplinkManager.getInstance(theContext).getStorage();
        for (BeaconSighting beaconSighting : (List<BeaconSighting>) beaconArrayList) {
            RequestModels.JsonRecord record = null;
            try {
                JSONObject json = new JSONObject();
                SightingSerializer.write(theContext, json, beaconSighting);
                record = new RequestModels.JsonRecord(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            storageUtils.execute(new InsertSightingTask(storageUtils, "micro_interaction_RSSI", record, beaconSighting));
        }

        // Get rssi inter data
        ArrayMap rssiMap = new ArrayMap<>();
        ArrayList rssiList = new ArrayList<>();
        logStore.execute(new RssiSummaryTask(logStore, rssiList, rssiMap));
        // results receives whatever RssiSummaryTask put into rssiMap. rssiList is not read
        // afterwards.
        results.putAll(rssiMap);

    }
}
