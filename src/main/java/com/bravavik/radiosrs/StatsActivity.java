/*
 * Shows one football match. The header (team names, score, and either the live minute or a ball
 * icon) comes straight from the launching intent's extras. Then the per-team statistics are
 * fetched from the football API by fixture id and written into twenty text views. onCreate fills
 * the header first and calls loadStats last, and loadStats blocks the calling thread until the
 * response body arrives, because Utils.fetch waits on its worker thread's result. An offline
 * device gets a toast instead of a request, and any other failure is only logged.
 */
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

public class StatsActivity extends Activity {
    /**
     * These are filled from the intent in onCreate, and the defaults 0 and false stand when an
     * extra is absent.
     */
    int homeId = 0;
    int awayId = 0;
    boolean live = false;
    /**
     * Reads the extras before touching views. A missing string extra gives null, which
     * TextView.setText shows as empty text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        Intent intent = getIntent();

        // The fixture id is passed to loadStats unchanged, so a missing extra puts the literal
        // text null into the request path.
        String id = intent.getStringExtra("id");
        homeId = intent.getIntExtra("homeid", 0);
        awayId = intent.getIntExtra("awayid", 0);
        live = intent.getBooleanExtra("live", false);

        ((TextView)findViewById(R.id.homeName)).setText(intent.getStringExtra("home"));
        ((TextView)findViewById(R.id.awayName)).setText(intent.getStringExtra("away"));
        TextView minView = (TextView)findViewById(R.id.min);
        ImageView bola = (ImageView)findViewById(R.id.ball);
        String min =  intent.getStringExtra("min");

        // A live match shows the minute text in place of the ball icon. Otherwise the icon shows
        // and the minute view is hidden, so min is displayed only when live is true.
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

        // Runs last, so the header above is already set if the fetch fails or the device is
        // offline.
        loadStats(id);
    }

    /**
     * Looks up statistics.<name>.home and .away for ten fixed names and writes each pair to a
     * matching home and away view.
     */
    private void loadStats(String id) {

        try {
            // Checked first so no request is built offline. Utils.isNetworkOnline returns false
            // when there is no active network or when its own check throws.
            if (Utils.isNetworkOnline(getApplicationContext())) {

                OkHttpClient client = new OkHttpClient();

                // Builds a GET on API_BASE plus /statistics/fixture/<id>/ with the two rapidapi
                // headers, and a new client is made on every call.
                Request request = new Request.Builder()
                        .url(Utils.API_BASE + "/statistics/fixture/" + id + "/")
                        .get()
                        .addHeader("x-rapidapi-host", "api-football-v1.p.rapidapi.com")
                        .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                        .build();

                // The call runs on a worker thread while this one waits for the body or the error.
                String statsStr = Utils.fetch(client.newCall(request));
                // Expects the body shape {api:{statistics:{...}}}. A body that is not JSON or
                // lacks these keys throws JSONException into the catch below.
                JSONObject jsobj = new JSONObject(statsStr);
                JSONObject api = jsobj.getJSONObject("api");
                JSONObject statistics = api.getJSONObject("statistics");

                // Every array holds one statistic as [0] = home and [1] = away.
                String[] atpHomeAway = new String[2];
                String[] trgHomeAway = new String[2];
                String[] fltHomeAway = new String[2];
                String[] crnHomeAway = new String[2];
                String[] ofsHomeAway = new String[2];
                String[] posHomeAway = new String[2];
                String[] yelHomeAway = new String[2];
                String[] redHomeAway = new String[2];
                String[] savHomeAway = new String[2];
                String[] passHomeAway = new String[2];

                // All ten pairs are read before the first setText, so the screen is
                // all-or-nothing: one missing statistic name throws here and leaves every
                // statistic view unchanged.
                JSONObject trg = statistics.getJSONObject("Shots on Goal");
                trgHomeAway[0] = trg.getString("home");
                trgHomeAway[1] = trg.getString("away");

                JSONObject atp = statistics.getJSONObject("Total Shots");
                atpHomeAway[0] = atp.getString("home");
                atpHomeAway[1] = atp.getString("away");

                JSONObject flt = statistics.getJSONObject("Fouls");
                fltHomeAway[0] = flt.getString("home");
                fltHomeAway[1] = flt.getString("away");

                JSONObject crn = statistics.getJSONObject("Corner Kicks");
                crnHomeAway[0] = crn.getString("home");
                crnHomeAway[1] = crn.getString("away");

                JSONObject ofs = statistics.getJSONObject("Offsides");
                ofsHomeAway[0] = ofs.getString("home");
                ofsHomeAway[1] = ofs.getString("away");

                JSONObject pos = statistics.getJSONObject("Ball Possession");
                posHomeAway[0] = pos.getString("home");
                posHomeAway[1] = pos.getString("away");

                JSONObject yel = statistics.getJSONObject("Yellow Cards");
                yelHomeAway[0] = yel.getString("home");
                yelHomeAway[1] = yel.getString("away");

                JSONObject red = statistics.getJSONObject("Red Cards");
                redHomeAway[0] = red.getString("home");
                redHomeAway[1] = red.getString("away");

                JSONObject goleiro = statistics.getJSONObject("Goalkeeper Saves");
                savHomeAway[0] = goleiro.getString("home");
                savHomeAway[1] = goleiro.getString("away");

                JSONObject passes = statistics.getJSONObject("Passes %");
                passHomeAway[0] = passes.getString("home");
                // getString turns a JSON null into the text null, which the setText calls below
                // replace with 0. For example, a Fouls entry of {home: null, away: 12} shows 0 and
                // 12, and every other value reaches its view exactly as sent.
                passHomeAway[1] = passes.getString("away");

                ((TextView)findViewById(R.id.homeAtp)).setText(atpHomeAway[0].equals("null") ? "0" : atpHomeAway[0]);
                ((TextView)findViewById(R.id.homeTrg)).setText(trgHomeAway[0].equals("null") ? "0" : trgHomeAway[0]);
                ((TextView)findViewById(R.id.homeFoul)).setText(fltHomeAway[0].equals("null") ? "0" : fltHomeAway[0]);
                ((TextView)findViewById(R.id.homeCrn)).setText(crnHomeAway[0].equals("null") ? "0" : crnHomeAway[0]);
                ((TextView)findViewById(R.id.homeOfs)).setText(ofsHomeAway[0].equals("null") ? "0" : ofsHomeAway[0]);
                ((TextView)findViewById(R.id.homePos)).setText(posHomeAway[0].equals("null") ? "0" : posHomeAway[0]);
                ((TextView)findViewById(R.id.homeYel)).setText(yelHomeAway[0].equals("null") ? "0" : yelHomeAway[0]);
                ((TextView)findViewById(R.id.homeRed)).setText(redHomeAway[0].equals("null") ? "0" : redHomeAway[0]);
                ((TextView)findViewById(R.id.homeSave)).setText(savHomeAway[0].equals("null") ? "0" : savHomeAway[0]);
                ((TextView)findViewById(R.id.homePasses)).setText(passHomeAway[0].equals("null") ? "0" : passHomeAway[0]);

                ((TextView)findViewById(R.id.awayAtp)).setText(atpHomeAway[1].equals("null") ? "0" : atpHomeAway[1]);
                ((TextView)findViewById(R.id.awayTrg)).setText(trgHomeAway[1].equals("null") ? "0" : trgHomeAway[1]);
                ((TextView)findViewById(R.id.awayFoul)).setText(fltHomeAway[1].equals("null") ? "0" : fltHomeAway[1]);
                ((TextView)findViewById(R.id.awayCrn)).setText(crnHomeAway[1].equals("null") ? "0" : crnHomeAway[1]);
                ((TextView)findViewById(R.id.awayOfs)).setText(ofsHomeAway[1].equals("null") ? "0" : ofsHomeAway[1]);
                ((TextView)findViewById(R.id.awayPos)).setText(posHomeAway[1].equals("null") ? "0" : posHomeAway[1]);
                ((TextView)findViewById(R.id.awayYel)).setText(yelHomeAway[1].equals("null") ? "0" : yelHomeAway[1]);
                ((TextView)findViewById(R.id.awayRed)).setText(redHomeAway[1].equals("null") ? "0" : redHomeAway[1]);
                ((TextView)findViewById(R.id.awaySave)).setText(savHomeAway[1].equals("null") ? "0" : savHomeAway[1]);
                ((TextView)findViewById(R.id.awayPasses)).setText(passHomeAway[1].equals("null") ? "0" : passHomeAway[1]);
            } else {
                // On the offline path only a short toast appears and nothing is retried, so the
                // statistic views keep whatever the layout gave them.
                MessageBox("Sem conexão com a internet!");
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text null before it reaches
            // Log.e. The failure is only logged and never shown to the user.
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Shows the message as a short toast through the application context.
     */
    private void MessageBox (String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
