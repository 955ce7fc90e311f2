package com.andriod.lib.bluetoothConnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

/**
 * Receives the GATT connection broadcasts BleReceiverManager registers it for and logs them.
 */
public class BleConnectionBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "BleConnection";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, String.valueOf(intent.getAction()));
    }
}
