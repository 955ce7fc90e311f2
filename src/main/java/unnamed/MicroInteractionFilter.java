/*
 * Recognises beacons whose manufacturer data under id 0xF0DA carries the marker 0x4F at payload
 * index 1, and filters scan batches by signal strength. matches extracts the payload through
 * ManufacturerDataParser and tests the marker with parseProtocol. filter checks no marker: it
 * compares the offset RSSI against payload byte 10, moves accepted results out of the caller's
 * list and converts them with the inherited toBeaconSightings.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MicroInteractionFilter extends BaseProtocol {
    public final static String TAG = MicroInteractionFilter.class.getSimpleName();

    public MicroInteractionFilter(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String parseProtocol(byte[] manufacturerSpecificData) {
        String protocol = "";

        // Formats the byte as two uppercase hex digits, so the comparison with "4f" needs to
        // ignore case. The payload must be at least two bytes long.
        String hexReceived = String.format("%02X", manufacturerSpecificData[1]);

        if (hexReceived.equalsIgnoreCase("4f")) {
            protocol = "micro_interaction";
            Logger.log(TAG, "MICROINTERACTION");
        }

        return protocol;
    }

    @Override
    public boolean matches(ScanResult2 result) {
        ScanRecord2 record = result.scanRecord;

        if (record == null) {
            return false;
        }

        // The id is read little-endian by ScanRecord2, so it matches a field whose first data
        // bytes are DA F0.
        byte[] manufacturerSpecificData = record.getManufacturerData(0xF0DA);

        final byte[] payload = ManufacturerDataParser.extractPayload(manufacturerSpecificData);



        // Any payload without the marker yields an empty string, so matches returns false.
        if (payload != null) {
            return parseProtocol(payload).equalsIgnoreCase("micro_interaction");
        }

        return false;

    }

    /**
     * Acceptance depends only on signal strength against payload byte 10; the protocol marker is
     * not tested here.
     */
    @Override
    public List<BeaconSighting> filter(List<ScanResult2> beacons, int rssiOffset) {
        List<ScanResult2> acceptedResults = new ArrayList<>();


        for (ScanResult2 result :
                beacons) {
            // The offset is added to the measured value; for example, RSSI -70 with offset 5 gives
            // -65.
            int rssi = rssiOffset + result.rssi;

            ScanRecord2 record = result.scanRecord;

            if (record == null) {
                continue;
            }
            byte[] manufacturerSpecificData = record.getManufacturerData(0xF0DA);
            final byte[] payload = ManufacturerDataParser.extractPayload(manufacturerSpecificData);


            String initialPayloadWithAddress = "";
            String payloadWithAddress = "";

            // A result with manufacturer data but no payload throws NullPointerException and
            // aborts the whole batch. The payload must also have at least 11 bytes. The signed
            // byte is compared directly; for example, tx -68 against adjusted RSSI -65 is
            // accepted.
            byte tx = Objects.requireNonNull(payload)[10];
            Logger.log("OLHA_PEDRO", "\n TX_POWER: " + tx);

            if (rssi >= tx) {
                for(byte b : payload) {
                    initialPayloadWithAddress = initialPayloadWithAddress.concat(String.format("%02X ", b));
                }
                acceptedResults.add(result);

                for(byte b : payload) {
                    payloadWithAddress = payloadWithAddress.concat(String.format(" %02X", b));
                }
                Logger.log("OLHA_PEDRO_TX", payloadWithAddress);
                    Logger.log("OLHA_PEDRO_TX", initialPayloadWithAddress
                    + "\nMAC_ADDRESS "
                    + result.device.getAddress()
                    + "\n" + " RSSI OK: " + rssi
                    + "\n" + " TX: " +  tx
                    + " PAYLOAD" + payloadWithAddress
                );
            } else {
                Logger.log("OLHA_PEDRO", "\n RSSI NOK - RSSI: " + result.rssi);
            }
        }

        // The caller's list must be mutable. It is left holding only rejected results and results
        // without a record, matched through ScanResult2.equals.
        beacons.removeAll(acceptedResults);

        List<BeaconSighting> beaconSightings = new ArrayList<>();

        // Any exception from the conversion is printed and an empty list is returned instead.
        try {
            beaconSightings = toBeaconSightings(acceptedResults, rssiOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return beaconSightings;
    }

}
