// Stand-in for the game's highscore server (highscore.example, highscore-upload.example), which can't be had here:
// it answers MainGame's four GETs on 127.0.0.1:80 and keeps its data in memory.
// The tests start it; by hand: java stubs/highscore/HighscoreServer.java
package highscore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighscoreServer {
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();
    private HttpServer server;

    public static HighscoreServer start() throws IOException {
        HighscoreServer h = new HighscoreServer();
        h.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        h.server.createContext("/Scores/", h::handle);
        h.server.start();
        return h;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body = "";
        switch (exchange.getRequestURI().getPath()) {
            case "/Scores/insertnames.php":
                names.put(q.get("user"), q.get("name"));
                break;
            case "/Scores/insertfaco.php":
                scores.computeIfAbsent(q.get("modus"), m -> new HashMap<>()).put(q.get("user"), Integer.parseInt(q.get("value")));
                break;
            case "/Scores/getfaco.php":
                body = rank(q.get("modus"), Integer.parseInt(q.get("rank")), true);
                break;
            case "/Scores/getfaco2.php":
                body = rank(q.get("modus"), Integer.parseInt(q.get("rank")), false);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The (rank+1)-th entry of a mode, most first or least first; a value of 0 was never played
    private String rank(String modus, int rank, boolean most) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : scores.getOrDefault(modus, new HashMap<>()).entrySet())
            if (e.getValue() != 0) list.add(e);
        list.sort((a, b) -> most ? b.getValue() - a.getValue() : a.getValue() - b.getValue());
        if (rank >= list.size()) return "";
        Map.Entry<String, Integer> e = list.get(rank);
        return names.getOrDefault(e.getKey(), e.getKey()) + ": " + e.getValue();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Highscore stand-in on 127.0.0.1:80");
    }
}
