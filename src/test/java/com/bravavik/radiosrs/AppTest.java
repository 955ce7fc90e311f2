package com.bravavik.radiosrs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubs.FootballApiServer;

/** The app's screens against the football API stand-in (stubs/football/data.json, copied per test). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class AppTest {

    static File data;
    static String base;

    @BeforeClass
    public static void server() throws Exception {
        if (System.getProperty("football.file") == null) {
            File f = File.createTempFile("football", ".json");
            f.deleteOnExit();
            System.setProperty("football.api", new FootballApiServer(0, f).baseUrl());
            System.setProperty("football.file", f.getPath());
        }
        data = new File(System.getProperty("football.file"));
    }

    @Before
    public void copyData() throws Exception {
        base = new String(Files.readAllBytes(Paths.get("stubs/football/data.json")), "UTF-8");
        write(base);
    }

    static void write(String json) throws Exception {
        Files.write(data.toPath(), json.getBytes("UTF-8"));
    }

    static SoccerActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SoccerActivity.class).setup().get();
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    static void click(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static String ids(List<? extends Map<String, Object>> rows) {
        StringBuilder s = new StringBuilder();
        for (Map<String, Object> r : rows) s.append(r.get("id")).append(' ');
        return s.toString().trim();
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void appStartsDespiteRegistrationFailure() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(start());
    }

    @Test
    public void liveTabShowsGamesInPlaySortedByMinute() {
        SoccerActivity a = start();
        // minutes 67, 45 and 9: as numbers, not as text ("9" > "67")
        assertEquals("103 105 104", ids(a.listLive));
        assertEquals(3, a.lstLeague0.getAdapter().getCount());
        assertEquals("67'", text(a.lstLeague0, 0, R.id.min));
        assertEquals("Grêmio", text(a.lstLeague0, 0, R.id.home));
        assertEquals("1", text(a.lstLeague0, 0, R.id.homeScore));
        assertEquals("Internacional", text(a.lstLeague0, 0, R.id.away));
        assertTrue(text(a.lstLeague0, 0, R.id.datetime).matches("\\d\\d-06 \\d\\d:\\d\\d"));
    }

    @Test
    public void liveTabEmptyAndOffline() throws Exception {
        write(base.replaceAll("\"(1H|2H|HT)\"", "\"FT\""));
        start();
        assertEquals("Sem dados", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals("Sem conexão com a internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tableTabShowsStandingsAndQualification() {
        SoccerActivity a = start();
        a.host.setCurrentTab(1);
        ListView l = a.lstLeague1;
        assertEquals(8, l.getAdapter().getCount());
        assertEquals("1º ", text(l, 0, R.id.pos));
        assertEquals("Flamengo", text(l, 0, R.id.name));
        assertEquals("6 Pts", text(l, 0, R.id.pts));
        assertEquals("2J 2V 0E 0D 4SG", text(l, 0, R.id.jgs) + " " + text(l, 0, R.id.win) + " " + text(l, 0, R.id.draw)
                + " " + text(l, 0, R.id.loose) + " " + text(l, 0, R.id.sg));
        Map<String, Object> top = a.listTable.get(0);
        assertEquals(R.drawable.ic_w, top.get("l5"));
        assertEquals(R.drawable.ic_stub, top.get("l3"));
        assertEquals(R.drawable.up, top.get("status"));
        assertEquals(R.drawable.down, a.listTable.get(3).get("status"));
        assertEquals(R.drawable.same, a.listTable.get(2).get("status"));
        int[] icons = {R.drawable.ic_libert, R.drawable.ic_libert, R.drawable.ic_lib2f, R.drawable.ic_sula,
                R.drawable.ic_none, R.drawable.ic_none, R.drawable.ic_rebaix, R.drawable.ic_rebaix};
        String[] texts = {"Libertadores", "Libertadores", "Eliminatórias da Libertadores", "Sulamericana", "", "",
                "Rebaixamento", "Rebaixamento"};
        for (int i = 0; i < 8; i++) {
            assertEquals(icons[i], a.listTable.get(i).get("qualif"));
            assertEquals(texts[i], a.listTable.get(i).get("rank"));
        }
        ShadowToast.reset();
        click(l, 4);
        assertNull(ShadowToast.getTextOfLatestToast());
        click(l, 2);
        assertEquals("Eliminatórias da Libertadores", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusImgReadsFormLeftToRight() {
        SoccerActivity a = start();
        int[] want = {R.drawable.ic_w, R.drawable.ic_d, R.drawable.ic_l, R.drawable.ic_stub, R.drawable.ic_stub};
        for (int i = 0; i < 5; i++) assertEquals(want[i], a.getStatusImg("WDL", i));
    }

    @Test
    public void gamesTabOpensStatsOnlyForPlayedGames() throws Exception {
        SoccerActivity a = start();
        a.host.setCurrentTab(2);
        ListView l = a.lstLeague2;
        assertEquals("101 102 103 104 105 106 107", ids(a.listGames));
        assertEquals("-", text(l, 5, R.id.score));
        assertEquals("", text(l, 5, R.id.min));
        assertEquals("2-1", text(l, 0, R.id.score));
        assertEquals("1", text(l, 0, R.id.round));
        click(l, 5);
        assertNull(shadowOf(a).getNextStartedActivity());
        click(l, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("101", i.getStringExtra("id"));
        assertEquals(127, i.getIntExtra("homeid", 0));

        // A failed reload leaves the rows on screen, and a tap opens the row it hits.
        write("{}");
        a.time2.add(Calendar.SECOND, -2);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        click(l, 0);
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
        write(base);

        ((CheckBox) a.findViewById(R.id.ckbnext)).setChecked(true);
        a.time2.add(Calendar.SECOND, -2);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        assertEquals("106 107", ids(a.listGames));
    }

    @Test
    public void statsScreenShowsHeaderAndNumbers() {
        SoccerActivity a = start();
        a.host.setCurrentTab(2);
        click(a.lstLeague2, 0);
        StatsActivity s = Robolectric.buildActivity(StatsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Flamengo 2 1 Palmeiras", shown(s, R.id.homeName) + " " + shown(s, R.id.homeScore) + " "
                + shown(s, R.id.awayScore) + " " + shown(s, R.id.awayName));
        assertEquals(View.VISIBLE, s.findViewById(R.id.ball).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.min).getVisibility());
        assertEquals("14 9 58% 42% 86%", shown(s, R.id.homeAtp) + " " + shown(s, R.id.awayAtp) + " "
                + shown(s, R.id.homePos) + " " + shown(s, R.id.awayPos) + " " + shown(s, R.id.homePasses));
        // null in the feed shows as 0
        assertEquals("0 0", shown(s, R.id.awayOfs) + " " + shown(s, R.id.homeRed));

        click(a.lstLeague0, 0);
        s = Robolectric.buildActivity(StatsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, s.findViewById(R.id.ball).getVisibility());
        assertEquals("67'", shown(s, R.id.min));
        assertEquals("3", shown(s, R.id.homeTrg));
    }

    @Test
    public void refreshIsThrottledPerTab() throws Exception {
        SoccerActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Espere [01]s"));

        write(base.replace("\"elapsed\": 67", "\"elapsed\": 70"));
        a.time0.add(Calendar.SECOND, -2);
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("70'", a.listLive.get(0).get("min"));

        a.host.setCurrentTab(1);
        a.host.setCurrentTab(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Espere"));

        // An empty reload keeps the live rows shown, and a tap opens the row it hits.
        write(base.replaceAll("\"(1H|2H|HT)\"", "\"FT\""));
        a.time0.add(Calendar.SECOND, -2);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        click(a.lstLeague0, 0);
        assertEquals("103", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void adsBannerAfterInitAndInterstitialAfterStats() {
        SoccerActivity a = start();
        MoPubView banner = a.findViewById(R.id.adview1);
        assertTrue(banner.loaded);
        assertEquals(a.getString(R.string.mopub_banner2), banner.adUnitId);

        a.callAdds();
        assertEquals("Interstitial not ready", last());
        click(a.lstLeague0, 0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("Interstitial shown: " + a.getString(R.string.mopub_inter), last());
    }

    static String last() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MoPub");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void trackerIsCreatedOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(app.getDefaultTracker());
        assertSame(app.getDefaultTracker(), app.getDefaultTracker());
    }
}
