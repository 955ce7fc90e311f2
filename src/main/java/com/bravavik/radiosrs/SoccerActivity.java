package com.bravavik.radiosrs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoccerActivity extends AppCompatActivity {

    List<HashMap<String, Object>> listLive, listGames, listTable;

    TabHost host;
    int cntrl_tab = 0;

    SimpleAdapter saTable;
    ProgressBar progress;

    Calendar time0, time1, time2;
    int timer;

    DatabaseHandler db;

    ListView lstLeague0, lstLeague1, lstLeague2;

    int[] status = {
            R.drawable.ic_w, R.drawable.ic_d,
            R.drawable.ic_l, R.drawable.ic_stub
    };
    int[] quali = {
            R.drawable.ic_libert, R.drawable.ic_lib2f,
            R.drawable.ic_sula, R.drawable.ic_none , R.drawable.ic_rebaix
    };

    List<HashMap<Integer, String> > teams;

    boolean next = false;
    private MoPubInterstitial mInterstitial;
    private MoPubView moPubView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soccer);

        // The activity is fixed to portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        db = new DatabaseHandler(getApplicationContext());
        teams = new ArrayList<>();

        HashMap<Integer, String> h_teams = new HashMap<Integer, String>();

        h_teams.put(131, "Corinthians");
        h_teams.put(118, "Bahia");
        h_teams.put(133, "Vasco da Gama");
        h_teams.put(127, "Flamengo");
        h_teams.put(124, "Fluminense");
        h_teams.put(123, "Sport Recife");
        h_teams.put(119, "Internacional");
        h_teams.put(120, "Botafogo");
        h_teams.put(130, "Grêmio");
        h_teams.put(121, "Palmeiras");
        h_teams.put(1062, "Atlético Mineiro");
        h_teams.put(134, "Athletico PR");
        h_teams.put(126, "São Paulo");
        h_teams.put(154, "Fortaleza");
        h_teams.put(128, "Santos");
        h_teams.put(147, "Coritiba");
        h_teams.put(794, "Bragantino");
        h_teams.put(144, "Atlético GO");
        h_teams.put(151, "Goiás");
        h_teams.put(129, "Ceará");
        h_teams.put(152, "Juventude");
        h_teams.put(125, "America Mineiro");
        h_teams.put(1193, "Cuiabá");
        h_teams.put(132, "Chapecoense");

        // teams holds this single map, and getTeamById reads index 0 only.
        teams.add(h_teams);

        // All three stamps start one day back so the first refresh of every tab passes checkTime
        // at once. Each stamp moves forward only when its tab's load sets it again.
        time0 = Calendar.getInstance();
        time0.add(Calendar.DATE, -1);

        time1 = Calendar.getInstance();
        time1.add(Calendar.DATE, -1);

        time2 = Calendar.getInstance();
        time2.add(Calendar.DATE, -1);

        progress = (ProgressBar) findViewById(R.id.progress);
        host = (TabHost) findViewById(R.id.tabHost);
        host.setup();

        moPubView1 = (MoPubView) findViewById(R.id.adview1);

        //Tab 1
        TabHost.TabSpec liveSpec = host.newTabSpec("LIVE");
        liveSpec.setContent(R.id.tab1);
        liveSpec.setIndicator("AO VIVO");
        host.addTab(liveSpec);

        //Tab 2
        TabHost.TabSpec tableSpec = host.newTabSpec("TABLE");
        tableSpec.setContent(R.id.tab2);
        tableSpec.setIndicator("TABELA");
        host.addTab(tableSpec);

        //Tab 3
        TabHost.TabSpec gamesSpec = host.newTabSpec("GAMES");
        gamesSpec.setContent(R.id.tab3);
        gamesSpec.setIndicator("JOGOS");
        host.addTab(gamesSpec);

        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {

                if(tabId.equals("LIVE"))
                    cntrl_tab = 0;

                else if(tabId.equals("TABLE"))
                    cntrl_tab = 1;

                else if(tabId.equals("GAMES"))
                    cntrl_tab = 2;

                // cntrl_tab must be set before refresh, because refresh picks the loader and its
                // throttle stamp from it.
                refresh();

            }});

            // The value is in seconds; checkTime multiplies it by 1000.
            timer = 2;

        // actions
        lstLeague0 = (ListView)findViewById(R.id.lstLeague0);
        lstLeague0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                    if (v != null) {
                        // The row shown, which a failed or empty reload leaves on screen
                        HashMap<String, Object> row = (HashMap<String, Object>) a.getItemAtPosition(i);

                        Intent intent = new Intent(getApplicationContext(), StatsActivity.class);
                        intent.putExtra("id", row.get("id").toString());
                        intent.putExtra("home", row.get("home").toString());
                        intent.putExtra("away", row.get("away").toString());
                        intent.putExtra("min", row.get("min").toString());
                        intent.putExtra("live", true);

                        // "homeid" and "awayid" are stored as Integer in the row map, so the cast
                        // unboxes them. "id" is a String in the live rows and an Integer in the
                        // games rows, and toString covers both.
                        intent.putExtra("homeid", (int) row.get("homeid"));
                        intent.putExtra("awayid", (int) row.get("awayid"));

                        intent.putExtra("homeScore", row.get("homescore").toString());
                        intent.putExtra("awayScore", row.get("awayscore").toString());

                        // The interstitial starts loading when stats open. onActivityResult tries
                        // to show it on return, and it is skipped if the load has not finished.
                        mInterstitial.load();
                        // Request code 2 is not checked on return; any result triggers callAdds.
                        startActivityForResult(intent, 2);
                    }
                }
        });

        lstLeague1 = (ListView)findViewById(R.id.lstLeague1);
        lstLeague1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                // "rank" holds the qualification text rather than the position, which is stored
                // under "pos".
                String qualif = ((HashMap<String, Object>) a.getItemAtPosition(i)).get("rank").toString();

                // "rank" holds the getQuali text. Rows outside any qualification or relegation
                // zone have empty text and show no toast.
                if(!qualif.isEmpty())
                    MessageBox(qualif);
            }
        });

        lstLeague2 = (ListView)findViewById(R.id.lstLeague2);
        lstLeague2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                HashMap<String, Object> row = (HashMap<String, Object>) a.getItemAtPosition(i);
                // Abre as estatísticas apenas de jogos que já têm placar
                if(v != null && !row.get("score").toString().equals("-")){

                    Intent intent = new Intent(getApplicationContext(), StatsActivity.class);
                    intent.putExtra("id", row.get("id").toString());
                    intent.putExtra("home", row.get("home").toString());
                    intent.putExtra("away", row.get("away").toString());

                    intent.putExtra("homeScore", row.get("homescore").toString());
                    intent.putExtra("awayScore", row.get("awayscore").toString());

                    intent.putExtra("min", row.get("min").toString());
                    intent.putExtra("live", false);

                    intent.putExtra("homeid", (int) row.get("homeid"));
                    intent.putExtra("awayid",(int) row.get("awayid"));
                    mInterstitial.load();
                    startActivityForResult(intent, 2);

                }

            }
        });

        // Storage Permissions
        if (ContextCompat.checkSelfPermission (this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale (this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The request is made only when permission is missing and no rationale is due; request
            // code 1 has no handler in this class.
            ActivityCompat.requestPermissions (this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String adunit = getResources().getString(R.string.mopub_banner2);
        moPubView1.setAdUnitId(adunit);
        // This runs on every resume, so the SDK is initialized again and mInterstitial is
        // replaced. The click handlers depend on this having run before they call
        // mInterstitial.load().
        initalizeSdk(adunit);
        refresh();
    }

    // MoPub intersticial
    private void initalizeSdk(String adunit) {
        String customAdapterClassData1 = "<custom-adapter-class-data-key>";
        String customAdapterClassData2 = "<custom-adapter-class-data-value>";

        Map<String, String> mediatedNetworksData1 = new HashMap<>();
        mediatedNetworksData1.put(customAdapterClassData1, customAdapterClassData2);

        Map<String, String> mediatedNetworksData2 = new HashMap<>();
        mediatedNetworksData2.put(customAdapterClassData1, customAdapterClassData2);
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adunit)
                .withLegitimateInterestAllowed(false)
                .build();

        MoPub.initializeSdk(this, sdkConfiguration, initSdkListener());

        String mopubintersticial = getResources().getString(R.string.mopub_inter);
        mInterstitial = new MoPubInterstitial(this, mopubintersticial);
    }


    private SdkInitializationListener initSdkListener() {
        return () -> {
            // The banner is loaded only from the SDK init callback, so it does not request an ad
            // before the SDK is ready.
            moPubView1.loadAd();
            Log.d("MoPub", "MoPub SDK initialized");
        };
    }

    public void callAdds(){
        if (mInterstitial.isReady()){
            mInterstitial.show();
        } else {
            Log.d("MoPub", "Interstitial not ready");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // This runs for every returning activity, whatever its request or result code.
        callAdds();

    }

    private boolean checkTime(Calendar time_actual){
        Calendar cal = Calendar.getInstance();

        long init = time_actual.getTimeInMillis();
        long end = cal.getTimeInMillis();

        // The throttle window is timer seconds (2, set in onCreate), measured from the stamp of
        // the last successful load for the tab. With 500 ms since that stamp the check fails.
        if((end - init) >= (timer * 1000)) {// intervalo mínimo de "timer" segundos entre atualizações
            return true;
        }else {
            // Integer division truncates the remaining wait. With 500 ms elapsed, (2000 - 500) /
            // 1000 gives 1, so the toast says "Espere 1s"; anything under 1000 ms left shows
            // "Espere 0s".
            long wait = ((timer * 1000) - (end - init))/1000;
            MessageBox("Espere " + wait + "s");
            return false;
        }
    }

    // Refreshes current tab
    private void refresh(){

        if(cntrl_tab == 0){
            if(checkTime(time0)) {
                progress.setIndeterminate(true);
                progress.refreshDrawableState();
                loadScores();
            }
        }
        else if(cntrl_tab == 1){
            if(checkTime(time1)) {
                progress.setIndeterminate(true);
                progress.refreshDrawableState();
                loadTable();
            }
        }
        else if(cntrl_tab == 2){
            if(checkTime(time2)) {
                progress.setIndeterminate(true);
                progress.refreshDrawableState();
                loadGames();
            }
        }
    }

    // Activities
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sync_tabs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                // A manual refresh goes through the same per-tab throttle as switching tabs.
                refresh();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void loadScores(){
        try {
            if (Utils.isNetworkOnline(getApplicationContext())) {

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(Utils.API_BASE + "/fixtures/live/3364?timezone=America/Sao_Paulo")
                        .get()
                        .addHeader("x-rapidapi-host", "api-football-v1.p.rapidapi.com")
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .build();

                String str_live = Utils.fetch(client.newCall(request));

                listLive = new ArrayList<>();

                final JSONObject json = new JSONObject(str_live);

                JSONObject j_api = json.getJSONObject("api");
                JSONArray j_fixtures = j_api.getJSONArray("fixtures");
                // An empty live list returns without resetting time0, so the next refresh of this
                // tab is not throttled. The games and table loaders do reset their stamps in the
                // same case.
                if (j_fixtures.length() == 0) {
                    MessageBox("Sem dados");
                    progress.setIndeterminate(false);
                    return;
                }

                for (int i = 0; i < j_fixtures.length(); i++) {

                    JSONObject item = j_fixtures.getJSONObject(i);

                    int id = item.getInt("fixture_id");
                    String round = item.getString("round");

                    JSONObject homeTeam = item.getJSONObject("homeTeam");

                    int teamID = homeTeam.getInt("team_id");
                    String teamName = getTeamById(teamID);
                    String slug = homeTeam.getString("team_name");
                    String logoURL = homeTeam.getString("logo");

                    JSONObject awayTeam = item.getJSONObject("awayTeam");

                    int awayID = awayTeam.getInt("team_id");
                    String awayName = getTeamById(awayID);
                    String away_slug = awayTeam.getString("team_name");
                    String away_logoURL = awayTeam.getString("logo");

                    long timestamp = item.getLong("event_timestamp");

                    // event_timestamp is in seconds, while Date expects milliseconds. The
                    // formatters use the device's default time zone.
                    Date time = new Date(timestamp * 1000L);

                    SimpleDateFormat daymonth = new SimpleDateFormat("dd-MM");
                    SimpleDateFormat hour = new SimpleDateFormat("HH:mm");

                    String day = daymonth.format(time);
                    String hr = hour.format(time);

                    String homeScore = item.getString("goalsHomeTeam");
                    String awayScore = item.getString("goalsAwayTeam");
                    String elapsed = item.getString("elapsed");

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("id", String.valueOf(id));
                    map.put("homeid", teamID);
                    map.put("awayid", awayID);

                    // Android's org.json getString returns the text "null" for a JSON null. A game
                    // with no elapsed time therefore shows "-"; otherwise an apostrophe is
                    // appended, for example "67" becomes "67'".
                    map.put("min", elapsed.equals("null") ? "-":elapsed +"'");

                    // A game at 90 minutes or with no minute yet gets the sort key "-1" so
                    // sortGames pushes it to the end of the live list. The "min" column was
                    // already filled above, so the displayed minute is unaffected.
                    if (elapsed.equals("90") || elapsed.equals("null")) elapsed = "-1";
                    map.put("ctrl", elapsed); // chave usada para ordenar os jogos

                    map.put("dt", day + " " + hr);

                    map.put("home", teamName);
                    map.put("homescore", homeScore);
                    map.put("awayscore", awayScore);
                    map.put("away", awayName);

                    listLive.add(map);
                }

                sortGames(listLive);

                SimpleAdapter sAdap = new SimpleAdapter(getApplicationContext(), listLive, R.layout.list_live,
                        new String[]{"id","min","dt","home","homescore", "awayscore", "away"},
                        new int[]{R.id.id,R.id.min, R.id.datetime, R.id.home,R.id.homeScore,R.id.awayScore,R.id.away});

                lstLeague0.setAdapter(sAdap);
                // The stamp is taken only after the adapter is set, so a failed or thrown load
                // leaves the tab refreshable right away.
                time0 = Calendar.getInstance();

                progress.setIndeterminate(false);

            } else {
                MessageBox("Sem conexão com a internet!");
            }
        } catch (Exception e) {
            // Any parse or network failure lands here; only the spinner is stopped, and the
            // previous adapter stays on screen.
            Log.e("Exception", String.valueOf(e.getMessage()));
            progress.setIndeterminate(false);
        }
    }

    private void sortGames(List<HashMap<String, Object>> list){
        Collections.sort(list,new Comparator<HashMap<String, Object>>() {

            @Override
            public int compare(HashMap<String, Object> feed, HashMap<String, Object> feed2) {

                String minute = feed.get("ctrl").toString();
                String minute2 = feed2.get("ctrl").toString();

                // This compares "ctrl" as minutes in descending order. Every "ctrl" value must be
                // set, because the map lookups call toString on it and would throw on a
                // missing key. The "-1" given to ended or unstarted games is below every minute,
                // so those games land at the bottom.
                return Integer.compare(Integer.parseInt(minute2), Integer.parseInt(minute));
            }
        });
    }

    public int getStatus(String status){
        if (status.equals("up"))
            return R.drawable.up;
        else if (status.equals("down"))
            return R.drawable.down;
        else
            return R.drawable.same;
    }

    /**
     * Index 0 of the form string feeds "l5" and index 4 feeds "l1". 'W' maps to status[0] and 'D'
     * to status[1]; any other character maps to the loss icon. A position past the end of the
     * string gets the stub icon, so "WDL" yields win, draw, loss, stub, stub.
     */
    public int getStatusImg(String l5, int i){
        if(l5.length() > i){
            char let = l5.charAt(i);

            if(let == 'W')
                return status[0];
            else if(let == 'D')
                return status[1];
            else
                return status[2];
        } else
            return status[3];
    }

    private void loadGames(){

        next = ((CheckBox)findViewById(R.id.ckbnext)).isChecked();

        listGames = new ArrayList<>();

        String endpoint = "";

        // The checkbox is read on every load. When it is ticked, only the next 100 fixtures are
        // requested; otherwise the whole league schedule is fetched.
        if(next){
            endpoint = "/fixtures/league/3364/next/100";
        }else{
            endpoint = "/fixtures/league/3364";
        }

        String url = Utils.API_BASE+ endpoint +"?timezone=America/Sao_Paulo";

        try {

            if (Utils.isNetworkOnline(getApplicationContext())) {

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("x-rapidapi-host", "api-football-v1.p.rapidapi.com")
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .build();

                String str_games = Utils.fetch(client.newCall(request));

                listGames = new ArrayList<>();

                final JSONObject json = new JSONObject(str_games);

                JSONObject j_api = json.getJSONObject("api");
                JSONArray j_fixtures = j_api.getJSONArray("fixtures");

                if (j_fixtures.length() == 0) {
                    MessageBox("Sem dados");
                    progress.setIndeterminate(false);
                    // Stamping here throttles retries even when the feed returned no fixtures.
                    time2 = Calendar.getInstance();
                    progress.setIndeterminate(false);
                    return;
                }

                for (int i = 0; i < j_fixtures.length(); i++) {

                    JSONObject item = j_fixtures.getJSONObject(i);


                    int id = item.getInt("fixture_id");
                    String round = item.getString("round");

                    JSONObject homeTeam = item.getJSONObject("homeTeam");

                    int teamID = homeTeam.getInt("team_id");
                    String teamName = getTeamById(teamID);
                    String slug = homeTeam.getString("team_name");
                    String logoURL = homeTeam.getString("logo");

                    JSONObject awayTeam = item.getJSONObject("awayTeam");

                    int awayID = awayTeam.getInt("team_id");
                    String awayName = getTeamById(awayID);
                    String away_slug = awayTeam.getString("team_name");
                    String away_logoURL = awayTeam.getString("logo");

                    long timestamp = item.getLong("event_timestamp") * 1000;

                    SimpleDateFormat daymonth = new SimpleDateFormat("dd-MM");
                    SimpleDateFormat hour = new SimpleDateFormat("HH:mm");

                    Date time = new Date(timestamp);

                    String day = daymonth.format(time);
                    String hr = hour.format(time);


                    String homeScore = item.getString("goalsHomeTeam");
                    String awayScore = item.getString("goalsAwayTeam");
                    String elapsed = item.getString("elapsed");

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("id", id);
                    // This keeps only the text after the first '-', trimmed; "Regular Season - 12"
                    // gives "12". A round string with no '-' throws here, and the outer catch then
                    // drops the whole list.
                    map.put("round" , round.split("-")[1].trim());
                    // Minute 0 and minute 90 both show nothing; any other minute gets an
                    // apostrophe, for example "45'".
                    map.put("min", (elapsed.equals("0") || elapsed.equals("90") ? "":elapsed +"'"));

                    map.put("dt", day + " " + hr);
                    map.put("homeid", teamID);
                    map.put("awayid", awayID);

                    // A null score becomes empty text so the list shows a blank cell rather than
                    // the word "null".
                    map.put("homescore", homeScore.equals("null") ? "" : homeScore);
                    map.put("awayscore", awayScore.equals("null") ? "" : awayScore);

                    map.put("home", teamName);
                    // "-" marks a game with no home score yet. The lstLeague2 click handler relies
                    // on exactly this value to refuse opening stats for unplayed games, so both
                    // places must change together.
                    map.put("score", homeScore.equals("null") ? "-":homeScore + "-" + awayScore);
                    map.put("away", awayName);

                    listGames.add(map);
                }

                GamesAdapter sAdap = new GamesAdapter(getApplicationContext(), listGames, R.layout.list_game,
                        new String[]{"id","round", "min","dt","homescore", "awayscore", "home", "score", "away"},
                        new int[]{ R.id.id,R.id.round, R.id.min, R.id.datetime, R.id.homescore, R.id.awayscore, R.id.home, R.id.score, R.id.away});

                lstLeague2.setAdapter(sAdap);
                time2 = Calendar.getInstance();

                progress.setIndeterminate(false);

            } else {
                MessageBox("Sem conexão com a internet!");
            }
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
            progress.setIndeterminate(false);
        }

    }

    private void sortDesc(List<HashMap<String, Object>> list){
        Collections.sort(list,new Comparator<HashMap<String, Object>>() {


            @Override
            public int compare(HashMap<String, Object> feed, HashMap<String, Object> feed2) {

                String minute = feed.get("id").toString();
                String minute2 = feed2.get("id").toString();

                return minute2.compareTo(minute);
            }
        });
    }

    private void MessageBox(String s){
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * This must follow the same check order as getQuali so the icon and the text agree.
     * quali[0..4] are in the order Libertadores, qualifiers, Sudamericana, none, relegation.
     */
    private int getQualiImg(String s){
        if(s == null)
            return quali[3];

        else if(s.contains("Sudamericana"))
            return quali[2];

        else if(s.contains("Qualifiers"))
            return quali[1];

        else if(s.contains("Libertadores"))
            return quali[0];

        else if(s.contains("Relegation"))
            return quali[4];
        else
            return quali[3];
    }

    /**
     * The order of the checks decides the result. A description containing both "Qualifiers" and
     * "Libertadores" maps to the qualifiers text, because that check comes first. Null or an
     * unmatched description gives "", which the lstLeague1 click handler treats as nothing to
     * show.
     */
    private String getQuali(String s){
        if(s == null)
            return "";

        else if(s.contains("Sudamericana"))
            return "Sulamericana";

        else if(s.contains("Qualifiers"))
            return "Eliminatórias da Libertadores";

        else if(s.contains("Libertadores"))
            return "Libertadores";

        else if(s.contains("Relegation"))
            return "Rebaixamento";

        else
            return "";
    }

    /**
     * This returns null for any team id missing from the map built in onCreate; only the first map
     * in teams is ever read.
     */
    private String getTeamById(int id){
        return teams.get(0).get(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The database handler opened in onCreate is closed before the activity is torn down.
        db.close();
        super.onDestroy();
    }

    private boolean isOnline(Context context) {
        if (context != null) {

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isConnected()) {

                        boolean isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                        boolean isMobile = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

                        if (isWiFi || isMobile) {
                            Log.d("ONLINE", "Wifi Connected ");
                            return true;
                        } else {
                            return false;
                        }
                    }
        }else {
            Log.e("ONLINE", "networkConnectivity: Context NULL");
        }
        return false;
    }

    private void loadTable(){
        try {

            if (Utils.isNetworkOnline(getApplicationContext())) {

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(Utils.API_BASE + "/leagueTable/3364")
                        .get()
                        .addHeader("x-rapidapi-host", "api-football-v1.p.rapidapi.com")
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .build();

                String str_table = Utils.fetch(client.newCall(request));

                listTable = new ArrayList<>();

                final JSONObject json = new JSONObject(str_table);

                JSONObject j_api = json.getJSONObject("api");
                JSONArray j_standing = j_api.getJSONArray("standings");
                // Only the first group of standings is read. An empty outer array throws here and
                // ends in the catch without a toast.
                JSONArray j_standing2 = j_standing.getJSONArray(0);

                if (j_standing2.length() == 0) {
                    MessageBox("Sem dados");
                    progress.setIndeterminate(false);
                    // Stamping here throttles retries even when the standings are empty.
                    time1 = Calendar.getInstance();
                    progress.setIndeterminate(false);
                    return;
                }

                for (int i = 0; i < j_standing2.length(); i++) {

                    JSONObject item = j_standing2.getJSONObject(i);

                    int id = item.getInt("team_id");

                    int rank = item.getInt("rank");

                    int point = item.getInt("points");

                    JSONObject all = item.getJSONObject("all");

                    int match = all.getInt("matchsPlayed");

                    int win = all.getInt("win");

                    int draw = all.getInt("draw");

                    int lose = all.getInt("lose");

                    int ga = all.getInt("goalsAgainst");

                    int gf = all.getInt("goalsFor");

                    String form = item.getString("forme");

                    String teamName = getTeamById(id);

                    String rst = item.getString("description");

                    String title = item.getString("status");

                    double prob = 0;

                    if (match > 0) {
                        // The percentage is points earned over points possible, at 3 per match.
                        // For example, 20 points in 10 matches gives 2000 / 30.0 = 66.7. A team
                        // with no matches keeps 0.
                        prob = (point * 100) / (match * 3.0f);
                    }

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("id", id);

                    map.put("pos", rank + "º ");
                    map.put("name", teamName);

                    map.put("status", getStatus(title));

                    map.put("pts", point + " Pts");

                    map.put("jgs", match + "J");

                    map.put("win", win + "V");

                    map.put("draw", draw + "E");

                    map.put("loose", lose + "D");

                    // Goal difference, for example 30 for and 18 against gives "12SG".
                    int gb = gf - ga;
                    map.put("sg", gb + "SG");

                    // String.format uses the default locale, so the decimal separator follows the
                    // device setting.
                    map.put("apr", String.format("%.1f", prob) + "%");
                    map.put("l5", getStatusImg(form, 0));
                    map.put("l4", getStatusImg(form, 1));
                    map.put("l3", getStatusImg(form, 2));
                    map.put("l2", getStatusImg(form, 3));
                    map.put("l1", getStatusImg(form, 4));

                    map.put("rank", getQuali(rst));

                    map.put("qualif", getQualiImg(rst));
                    listTable.add(map);
                }


                saTable = new TableAdapter(getApplicationContext(), listTable, R.layout.list_table,
                        new String[]{"id", "pos", "name", "pts", "jgs", "win", "draw", "loose", "sg", "apr", "l5", "l4", "l3", "l2", "l1", "rank", "qualif", "status"},
                        new int[]{R.id.id, R.id.pos, R.id.name, R.id.pts, R.id.jgs, R.id.win, R.id.draw, R.id.loose, R.id.sg, R.id.apr, R.id.l5, R.id.l4, R.id.l3, R.id.l2, R.id.l1, R.id.rank, R.id.qualif, R.id.status});

                lstLeague1.setAdapter(saTable);

                time1 = Calendar.getInstance();
                progress.setIndeterminate(false);
            } else {
                MessageBox("Sem conexão com a internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
            progress.setIndeterminate(false);
        }

    }
}
