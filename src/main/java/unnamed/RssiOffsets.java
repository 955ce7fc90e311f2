package unnamed;

import android.content.Context;

/**
 * Calibration values for the transmit and receive offsets and powers. Each is 0 unless set.
 */
public class RssiOffsets {

    public int txOffset = 0;

    public int rxOffset = 0;

    public int txPower = 0;

    public int rxPower = 0;

    public RssiOffsets(int txOffset, int rxOffset, int txPower, int rxPower ){
        this.txOffset = txOffset;
        this.rxOffset = rxOffset;
        this.txPower = txPower;
        this.rxPower = rxPower;

    }

    /**
     * Takes the values the manager's scanner holds at construction time.
     */
    public RssiOffsets(Context context){
        this.txOffset = GrouplinkManager.getInstance(context).getPowerOffsetConfig().getTxOffset();
        this.rxOffset = GrouplinkManager.getInstance(context).getPowerOffsetConfig().getRxOffset();
        this.txPower = GrouplinkManager.getInstance(context).getPowerOffsetConfig().getTxPower();
        this.rxPower = GrouplinkManager.getInstance(context).getPowerOffsetConfig().getRxPower();
    }

}
