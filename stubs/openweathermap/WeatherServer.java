/*
 * Stand-in for OpenWeatherMap's current-weather call, which can't be reached here. It serves
 * GET /data/2.5/weather?lat=..&lon=.. on 127.0.0.1 and answers, as JSON with the fields the app
 * reads, the weather of the nearest station in stations.csv beside it; 400 when lat or lon is
 * missing or not a number. Run it with: java -cp target/classes openweathermap.WeatherServer
 */
package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {
    public static final String PATH = "/data/2.5/weather";

    private final List<String[]> stations = new ArrayList<>();
    private final HttpServer server;

    public WeatherServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("stations.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    stations.add(line.split(","));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The address to give the app as its "WeatherUrl" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Every parameter but lat and lon is dropped, so appid and units change nothing here,
        // whereas OpenWeatherMap answers 401 without a valid appid and converts temp according to
        // units.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] station : stations) {
            double d = distance(lat, lon, Double.parseDouble(station[1]), Double.parseDouble(station[2]));
            if (d < best) {
                best = d;
                nearest = station;
            }
        }
        // Only these fields are sent, taken straight from the station row; OpenWeatherMap's reply
        // also carries coordinates, humidity, pressure and more.
        send(exchange, 200, String.format("{\"name\":\"%s\",\"weather\":[{\"main\":\"%s\",\"description\":\"%s\","
                        + "\"icon\":\"%s\"}],\"main\":{\"temp\":%s},\"wind\":{\"speed\":%s}}",
                nearest[0], nearest[3], nearest[4], nearest[5], nearest[6], nearest[7]));
    }

    /** Great-circle distance in radians between two points given in degrees. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new WeatherServer().url());
    }
}
