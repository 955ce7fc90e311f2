package com.bravavik.radiosrs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Shows one fixture. The header (teams, score, and either the minute or a ball icon) comes from
 * the launching intent. The per-team statistic rows are then filled from a statistics request
 * keyed by the "id" extra.
 */
public class StatsActivity extends Activity {
    int homeId = 0;
    int awayId = 0;
    boolean live = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        Intent intent = getIntent();

        // The id is concatenated into the request path as is. A missing extra becomes the literal
        // path segment "null".
        String id = intent.getStringExtra("id");
        // Both team ids default to 0 when the extras are absent.
        homeId = intent.getIntExtra("homeid", 0);
        awayId = intent.getIntExtra("awayid", 0);
        live = intent.getBooleanExtra("live", false);

        ((TextView)findViewById(R.id.homeName)).setText(intent.getStringExtra("home"));
        ((TextView)findViewById(R.id.awayName)).setText(intent.getStringExtra("away"));
        TextView minView = (TextView)findViewById(R.id.min);
        ImageView bola = ((ImageView)findViewById(R.id.ball));
        String min =  intent.getStringExtra("min");

        // Exactly one of the two views is visible. A live match shows the elapsed minute; any
        // other match shows the ball icon.
        if (live) {
            bola.setVisibility(View.GONE);
            minView.setVisibility(View.VISIBLE);
            minView.setText(min);
        }
        else {
            bola.setVisibility(View.VISIBLE);
            minView.setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.homeScore)).setText(intent.getStringExtra("homeScore"));
        ((TextView)findViewById(R.id.awayScore)).setText(intent.getStringExtra("awayScore"));

        // Runs after every header view is filled, so the header stays populated even if loading
        // the statistics fails.
        loadStats(id);
    }

    /**
     * Fetches the fixture statistics and writes twenty TextViews, home and away for ten labels.
     * Any exception aborts the rest of the fill and is caught below. Views not yet written keep
     * their previous text, and nothing is retried.
     */
    private void loadStats(String id) {

        try {
            // When offline, no request is built; only a toast is shown.
            if (Utils.isNetworkOnline(getApplicationContext())) {

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(Utils.API_BASE + "/statistics/fixture/" + id + "/")
                        .get()
                        .addHeader("x-rapidapi-host", "api-football-v1.p.rapidapi.com")
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .build();

                // The call runs on a worker thread while this one waits for the body or the error.
                String statsStr = Utils.fetch(client.newCall(request));
                // Expects {"api":{"statistics":{"<label>":{"home":..,"away":..}}}}. getJSONObject
                // throws if any level or label is absent.
                JSONObject jsobj = new JSONObject((statsStr));
                JSONObject api = jsobj.getJSONObject("api");
                JSONObject statistics = api.getJSONObject("statistics");

                // Every array holds one statistic as [0] = home and [1] = away, despite the "home"
                // prefix on each name.
                String[] homeAtp = new String[2];
                String[] homeTrg = new String[2];
                String[] homeFlt = new String[2];
                String[] homeCrn = new String[2];
                String[] homeOfs = new String[2];
                String[] homePos = new String[2];
                String[] homeYel = new String[2];
                String[] homeRed = new String[2];
                String[] homeSav = new String[2];
                String[] homePass = new String[2];

                // Label keys must match the response text exactly, including case, spaces and the
                // "%" sign.
                JSONObject trg = (statistics.getJSONObject("Shots on Goal"));
                // getString turns numbers into text (12 becomes "12") and JSON null into the
                // string "null". The display step below shows "0" for "null".
                homeTrg[0] = trg.getString("home");
                homeTrg[1] = trg.getString("away");

                JSONObject atp = statistics.getJSONObject("Total Shots");
                homeAtp[0] = atp.getString("home");
                homeAtp[1] = atp.getString("away");

                JSONObject flt = statistics.getJSONObject("Fouls");
                homeFlt[0] = flt.getString("home");
                homeFlt[1] = flt.getString("away");

                JSONObject crn = statistics.getJSONObject("Corner Kicks");
                homeCrn[0] = crn.getString("home");
                homeCrn[1] = crn.getString("away");

                JSONObject ofs = statistics.getJSONObject("Offsides");
                homeOfs[0] = ofs.getString("home");
                homeOfs[1] = ofs.getString("away");

                JSONObject pos = statistics.getJSONObject("Ball Possession");
                homePos[0] = pos.getString("home");
                homePos[1] = pos.getString("away");

                JSONObject yel = statistics.getJSONObject("Yellow Cards");
                homeYel[0] = yel.getString("home");
                homeYel[1] = yel.getString("away");

                JSONObject red = statistics.getJSONObject("Red Cards");
                homeRed[0] = red.getString("home");
                homeRed[1] = red.getString("away");

                JSONObject goleiro = statistics.getJSONObject("Goalkeeper Saves");
                homeSav[0] = goleiro.getString("home");
                homeSav[1] = goleiro.getString("away");

                JSONObject passes = statistics.getJSONObject("Passes %");
                homePass[0] = passes.getString("home");
                homePass[1] = passes.getString("away");

                ((TextView)findViewById(R.id.homeAtp)).setText(homeAtp[0].equals("null") ? "0" : homeAtp[0]);
                ((TextView)findViewById(R.id.homeTrg)).setText(homeTrg[0].equals("null") ? "0" : homeTrg[0]);
                ((TextView)findViewById(R.id.homeFoul)).setText(homeFlt[0].equals("null") ? "0" : homeFlt[0]);
                ((TextView)findViewById(R.id.homeCrn)).setText(homeCrn[0].equals("null") ? "0" : homeCrn[0]);
                ((TextView)findViewById(R.id.homeOfs)).setText(homeOfs[0].equals("null") ? "0" : homeOfs[0]);
                ((TextView)findViewById(R.id.homePos)).setText(homePos[0].equals("null") ? "0" : homePos[0]);
                ((TextView)findViewById(R.id.homeYel)).setText(homeYel[0].equals("null") ? "0" : homeYel[0]);
                ((TextView)findViewById(R.id.homeRed)).setText(homeRed[0].equals("null") ? "0" : homeRed[0]);
                ((TextView)findViewById(R.id.homeSave)).setText(homeSav[0].equals("null") ? "0" : homeSav[0]);
                ((TextView)findViewById(R.id.homePasses)).setText(homePass[0].equals("null") ? "0" : homePass[0]);

                ((TextView)findViewById(R.id.awayAtp)).setText(homeAtp[1].equals("null") ? "0" : homeAtp[1]);
                ((TextView)findViewById(R.id.awayTrg)).setText(homeTrg[1].equals("null") ? "0" : homeTrg[1]);
                ((TextView)findViewById(R.id.awayFoul)).setText(homeFlt[1].equals("null") ? "0" : homeFlt[1]);
                ((TextView)findViewById(R.id.awayCrn)).setText(homeCrn[1].equals("null") ? "0" : homeCrn[1]);
                ((TextView)findViewById(R.id.awayOfs)).setText(homeOfs[1].equals("null") ? "0" : homeOfs[1]);
                ((TextView)findViewById(R.id.awayPos)).setText(homePos[1].equals("null") ? "0" : homePos[1]);
                ((TextView)findViewById(R.id.awayYel)).setText(homeYel[1].equals("null") ? "0" : homeYel[1]);
                ((TextView)findViewById(R.id.awayRed)).setText(homeRed[1].equals("null") ? "0" : homeRed[1]);
                ((TextView)findViewById(R.id.awaySave)).setText(homeSav[1].equals("null") ? "0" : homeSav[1]);
                ((TextView)findViewById(R.id.awayPasses)).setText(homePass[1].equals("null") ? "0" : homePass[1]);
            } else {
                MessageBox("Sem conexão com a internet!");
            }
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
    }

    private void MessageBox (String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
