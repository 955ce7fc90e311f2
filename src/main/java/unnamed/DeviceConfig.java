package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device settings parsed from a JSON response: a timestamp and the RSSI offsets.
 */
public class DeviceConfig {
    public long timestamp;

    public RssiOffsets offsets;

    public DeviceConfig(JSONObject data, Context context ){

        try {
            // get data by response json field
            data.getString("advid");
        }catch (JSONException e){
            e.printStackTrace();
        }

        try {
            // A missing or non-numeric "mm" leaves timestamp at 0.
            timestamp = data.getLong("mm");

        } catch (JSONException e){
            e.printStackTrace();
            timestamp = 0;
        }

        // Try get offset json data

        try {

            // Read and Set rssi offsets
            JSONObject offsetsData = data.getJSONObject("offsets");
            int  rx_offset = offsetsData.getInt("rx");
            int tx_offset = offsetsData.getInt("tx");
            int tx_strength = offsetsData.getInt("txp");
            int rx_strength =  offsetsData.getInt("rxp");

            // The argument order tx, rx, txp, rxp matches the RssiOffsets constructor.
            this.offsets = new RssiOffsets(tx_offset, rx_offset, tx_strength, rx_strength);

        } catch (Exception enew){

            Logger.debug("OFFSETS", "dispositivo não calibrado.");

            this.offsets = new RssiOffsets(context);

        }

    }
}
