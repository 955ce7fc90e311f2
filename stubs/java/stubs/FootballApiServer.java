// Stand-in for the football data API (API-Football v2 as the app calls it): a local server on
// 127.0.0.1 that works out its answers from one data file, no network beyond this machine.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves /v2/fixtures/live/{league}, /v2/fixtures/league/{league}[/next/{n}],
 * /v2/leagueTable/{league} and /v2/statistics/fixture/{id}/ from a data file
 * {"fixtures":[...], "standings":{"league":[[...]]}, "statistics":{"id":{...}}}, whose fixtures,
 * standing rows and statistics have the API's own shape. The file is read again on every request.
 * Usage: java stubs.FootballApiServer [port] [dataFile]   (android-all on the class path for org.json)
 */
public class FootballApiServer {

    /** Fixture states of a game in play. */
    static final List<String> IN_PLAY = Arrays.asList("1H", "HT", "2H", "ET", "BT", "P", "LIVE", "INT");
    /** Fixture states of a game still to come. */
    static final List<String> TO_COME = Arrays.asList("NS", "TBD");

    public final HttpServer server;
    public final File dataFile;

    public FootballApiServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/", this::handle);
        server.start();
    }

    /** Base address to give the app (its football.api setting). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject body;
        try {
            if (ex.getRequestHeaders().getFirst("x-rapidapi-key") == null) {
                code = 401;
                body = new JSONObject().put("message", "Missing x-rapidapi-key header");
            } else {
                body = answer(ex.getRequestURI().getPath().substring("/v2/".length()).split("/"));
                if (body == null) {
                    code = 404;
                    body = new JSONObject().put("message", "Endpoint not found");
                }
            }
        } catch (Exception e) {
            code = 500;
            body = new JSONObject();
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The API's answer for a path (split after /v2/), or null for an unknown path. */
    JSONObject answer(String[] p) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONObject api = new JSONObject();
        if (p.length == 3 && p[0].equals("fixtures") && p[1].equals("live")) {
            return fixtures(api, data, p[2], IN_PLAY, Integer.MAX_VALUE);
        } else if (p.length == 3 && p[0].equals("fixtures") && p[1].equals("league")) {
            return fixtures(api, data, p[2], null, Integer.MAX_VALUE);
        } else if (p.length == 5 && p[0].equals("fixtures") && p[1].equals("league") && p[3].equals("next")) {
            return fixtures(api, data, p[2], TO_COME, Integer.parseInt(p[4]));
        } else if (p.length == 2 && p[0].equals("leagueTable")) {
            JSONArray standings = data.getJSONObject("standings").optJSONArray(p[1]);
            api.put("standings", standings == null ? new JSONArray() : standings);
            api.put("results", api.getJSONArray("standings").length());
        } else if (p.length == 3 && p[0].equals("statistics") && p[1].equals("fixture")) {
            JSONObject stats = data.getJSONObject("statistics").optJSONObject(p[2]);
            api.put("results", stats == null ? 0 : stats.length());
            api.put("statistics", stats == null ? new JSONArray() : stats);
        } else {
            return null;
        }
        return new JSONObject().put("api", api);
    }

    /** The league's fixtures in the given states (all when null), by kick-off time, at most limit. */
    static JSONObject fixtures(JSONObject api, JSONObject data, String league, List<String> states, int limit) throws Exception {
        JSONArray all = data.getJSONArray("fixtures");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (f.getString("league_id").equals(league) && (states == null || states.contains(f.getString("statusShort")))) {
                chosen.add(f);
            }
        }
        chosen.sort((a, b) -> Long.compare(a.optLong("event_timestamp"), b.optLong("event_timestamp")));
        JSONArray out = new JSONArray();
        for (JSONObject f : chosen.subList(0, Math.min(limit, chosen.size()))) {
            out.put(f);
        }
        api.put("results", out.length());
        api.put("fixtures", out);
        return new JSONObject().put("api", api);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/football/data.json");
        FootballApiServer s = new FootballApiServer(port, data);
        System.out.println("Football API stand-in at " + s.baseUrl() + " serving " + data);
    }
}
