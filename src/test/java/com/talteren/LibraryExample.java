package com.talteren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import unnamed.BleReceiverManager;
import unnamed.GrouplinkManager;
import unnamed.PowerOffsetConfig;

/**
 * The library as an integrator calls it, under Robolectric:
 * mvn -q test -Dtest=LibraryExample -Dbody='{"legacy":false,"name":"my-api-key"}'
 * Registers with a token whose body is that JSON, calls the public calls and prints what each gave
 * back. Without -Dbody it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryExample {

    @Test
    public void run() {
        String body = System.getProperty("body", "");
        if (body.isEmpty()) return;
        Context context = RuntimeEnvironment.getApplication();
        String token = "e30." + Base64.encodeToString(body.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".c2ln";

        GroupLink.register(context, token, new com.andriod.lib.advglink.ProximityDetector() {
            @Override public void start() { System.out.println("detector: start"); }
            @Override public void stop() { System.out.println("detector: stop"); }
        }, true);
        System.out.println("register: isDebuggable=" + context.getSharedPreferences("gl_data_store", 0).getBoolean("isDebuggable", false)
                + " legacyMode=" + context.getSharedPreferences("gl_data_store_build", 0).getBoolean("legacyMode", false)
                + " apikey=" + context.getSharedPreferences("gl_data_store_build", 0).getString("apikey", null)
                + " token=" + BleReceiverManager.getStoredToken(context)
                + " is_first_scan=" + context.getSharedPreferences("gl_data_scan", 0).getString("is_first_scan", null));

        GroupLink.setProperties(context, 1, 2, 3, 4);
        PowerOffsetConfig config = new PowerOffsetConfig(context);
        System.out.println("setProperties: stored rxPocket=" + config.rxPocket + " txPocket=" + config.txPocket
                + " txOffsetOutOfPocket=" + config.txOffsetOutOfPocket + " rxOffsetOutOfPocket=" + config.rxOffsetOutOfPocket);

        GroupLink.restartMicrointeraction(context);
        System.out.println("restartMicrointeraction: isMicroInteractionOn=" + GroupLink.isMicroInteractionOn(context));
        GroupLink.stopMicrointeraction(context);
        System.out.println("stopMicrointeraction: isMicroInteractionOn=" + GroupLink.isMicroInteractionOn(context));

        GroupLink.getUserId(context, userId -> System.out.println("getUserId: " + userId));

        GroupLink.setSignalDetectedListener(id -> System.out.println("signal " + id), context);
        GroupLink.setProximityDetectorForActivities(on -> System.out.println("micro-interaction " + on), context);
        GrouplinkManager manager = GrouplinkManager.getInstance(context);
        System.out.println("listeners kept: " + (manager.signalListener != null) + " " + (manager.activityListener != null));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowBuild.setManufacturer("Xiaomi");
        GroupLink.askForAutoStartPermission(activity);
        System.out.println("askForAutoStartPermission: " + shadowOf(activity).getNextStartedActivity());
        GroupLink.requestSystemAlertWindow(activity);
        System.out.println("requestSystemAlertWindow: " + shadowOf(activity).getNextStartedActivity());
    }
}
