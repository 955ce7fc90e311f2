package com.andriod.lib.receivers;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.andriod.lib.wm.WorkManagerIBeaconScanner;

import java.util.List;

import unnamed.GrouplinkManager;
import unnamed.Logger;

/**
 * Receives the scan PendingIntent's broadcast (com.grouplink.ble.ACTION_FOUND, or ACTION_FOUND2 from
 * API 28) and keeps its ScanResults in GrouplinkManager.scanResults by device address, where
 * ScanBatchSender picks them up.
 */
public class IBeaconReceiver extends BroadcastReceiver {

    public static final String TAG = "IBeaconReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        List<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        if (results == null) {
            return;
        }
        for (ScanResult result : results) {
            GrouplinkManager.scanResults.put(result.getDevice().getAddress(), result);
        }
        Logger.log(TAG, intent.getAction() + ": " + results.size() + " results");
        WorkManagerIBeaconScanner.scanInProgress.set(true);
    }
}
