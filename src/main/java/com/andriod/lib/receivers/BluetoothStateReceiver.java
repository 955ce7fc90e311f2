package com.andriod.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BleReceiverManager;

/**
 * Hands the state broadcasts (Bluetooth, screen, power, boot, ...) to BleReceiverManager.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            BleReceiverManager.getInstance(context).onBroadcast(intent.getAction());
        }
    }
}
