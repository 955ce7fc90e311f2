package com.andriod.lib.wm;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ExecutorHub;
import unnamed.GrouplinkManager;
import unnamed.ScanBatchSender;
import unnamed.TrackingGateway;

/**
 * The scanner from API 28 (or in legacy mode): each dispatch runs a ScanBatchSender, which hands
 * the collected results on at most once a minute while the keep-alive worker runs and starts a
 * new ScanKeepAliveTask worker when none is alive; that worker dispatches the BLE scanner.
 */
public class WorkManagerIBeaconScanner implements TrackingGateway {

    public static final String TAG = "WorkManagerScanner";

    /** The current keep-alive worker. */
    public static volatile Thread workerThread;

    /** When the last batch was handed on. */
    public static volatile long lastScanTime;

    /** Set when scan results arrive; the keep-alive worker clears it and waits for it. */
    public static final AtomicBoolean scanInProgress = new AtomicBoolean(false);

    @Override
    public boolean canDispatch(Context context) {
        return GrouplinkManager.getInstance(context).getBleScanner().canDispatch(context);
    }

    @Override
    public void dispatch(Context context, String action) {
        ExecutorHub.secondaryExecutor.execute(new ScanBatchSender(context, action));
    }
}
