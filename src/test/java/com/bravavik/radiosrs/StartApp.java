/*
 * Renders app screens to PNG under Robolectric. start publishes a FootballApiServer's base URL as
 * the football.api property before SoccerActivity is built, then picks a tab and passes the
 * activity to save. save drains the main looper, lays out the decor view at the display size and
 * draws it into a bitmap. The optional row step clicks a games row on the same activity and builds
 * StatsActivity from the intent that click queued.
 */
package com.bravavik.radiosrs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubs.FootballApiServer;

/**
 * Starts the app under Robolectric against the football API stand-in and saves the screen as PNG:
 * mvn -q test -Dtest=StartApp -Dtab=LIVE|TABLE|GAMES [-Drow=N] [-Ddata=stubs/football/data.json] [-Dout=DIR]
 * With -Drow, row N of the games tab is tapped and the statistics screen is saved too.
 * Without -Dtab it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class StartApp {

    /** Runs the framework's own TabHost (tab indicators, only the current tab's content shown)
     *  in place of Robolectric's legacy ShadowTabHost. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Registered next to RealTabHost in @Config; it declares no methods, so no TabSpec behaviour
    // is replaced.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void start() throws Exception {
        // The empty default makes the method return at once in an ordinary test run where -Dtab is
        // not given.
        String tab = System.getProperty("tab", "");
        if (tab.isEmpty()) return;
        File data = new File(System.getProperty("data", "stubs/football/data.json"));
        File out = new File(System.getProperty("out", "target/screens"));
        out.mkdirs();
        FootballApiServer server = new FootballApiServer(0, data);
        // Set before the activity is built, so anything that reads football.api during setup sees
        // this server.
        System.setProperty("football.api", server.baseUrl());
        try {
            SoccerActivity a = Robolectric.buildActivity(SoccerActivity.class).setup().get();
            // "games" upper-cases to GAMES and maps to 2. "1" is not in the list, so it gives -1
            // and is parsed as a tab index. Any other text throws NumberFormatException, and the
            // finally block still stops the server.
            int index = Arrays.asList("LIVE", "TABLE", "GAMES").indexOf(tab.toUpperCase());
            a.host.setCurrentTab(index < 0 ? Integer.parseInt(tab) : index);
            save(a, new File(out, "tab-" + a.host.getCurrentTabTag() + ".png"));

            String row = System.getProperty("row", "");
            if (!row.isEmpty()) {
                // Index 2 is the GAMES position in the list above, so the click always lands on
                // the games list whichever tab was saved.
                a.host.setCurrentTab(2);
                ListView games = a.lstLeague2;
                int i = Integer.parseInt(row);
                while (shadowOf(a).getNextStartedActivity() != null) ; // e.g. the storage permission request
                // The row view comes fresh from the adapter, with position and id both set to i.
                games.performItemClick(games.getAdapter().getView(i, null, games), i, i);
                Intent stats = shadowOf(a).getNextStartedActivity();
                if (stats == null) {
                    System.out.println("Row " + i + " is a game not played yet: no statistics");
                } else {
                    save(Robolectric.buildActivity(StatsActivity.class, stats).setup().get(), new File(out, "stats-" + i + ".png"));
                }
            }
        } finally {
            server.stop();
        }
    }

    static void save(Activity activity, File file) throws Exception {
        // Runs the work already posted to the main looper, so it has taken effect before the view
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        // Measuring and laying out at the exact display size makes the view tree match the bitmap.
        // With the w360dp-h720dp-xhdpi qualifiers (density 2), that is 720 by 1440 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            // try-with-resources closes the stream even if writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
