package com.andriod.lib.jd;

import android.content.Context;

import unnamed.ExecutorHub;
import unnamed.GrouplinkManager;
import unnamed.TrackingGateway;

/**
 * The scanner below API 28: each dispatch runs the BLE scanner's scan start as a job on the primary
 * executor.
 */
public class JobDispatcherIBeaconScanner implements TrackingGateway {

    @Override
    public boolean canDispatch(Context context) {
        return GrouplinkManager.getInstance(context).getBleScanner().canDispatch(context);
    }

    @Override
    public void dispatch(Context context, String action) {
        ExecutorHub.primaryExecutor.execute(
                () -> GrouplinkManager.getInstance(context).getBleScanner().dispatch(context, action));
    }
}
