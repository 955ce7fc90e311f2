package com.andriod.lib;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.GrouplinkManager;

/**
 * Observes the process lifecycle for the library: when the app comes to the foreground or goes to
 * the background the scan is dispatched again, so the scanner picks the settings of the new state
 * ("OPENING_APP" is the trigger the scan-settings providers read as the user opening the app).
 */
public class ComponentCallbackListener implements LifecycleEventObserver {
    public static volatile ComponentCallbackListener instance;

    public final Application application;

    public ComponentCallbackListener(Application application) {
        this.application = application;
    }

    public static synchronized ComponentCallbackListener getInstance(Application application) {
        if (instance == null) {
            instance = new ComponentCallbackListener(application);
        }
        return instance;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            GrouplinkManager.getInstance(application).getBeaconScanner().dispatch(application, "OPENING_APP");
        } else if (event == Lifecycle.Event.ON_STOP) {
            GrouplinkManager.getInstance(application).getBeaconScanner().dispatch(application, "CLOSING_APP");
        }
    }
}
