/*
 * A stand-in for OpenWeatherMap's server, out of reach here: it answers weatherlib's three calls
 * from stubs/cities.csv. start() points the JVM's HTTP proxy at it, so the library's URLs stay.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.stream.Collectors;

public class WeatherServer {
    private static final List<String[]> cities = new ArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/cities.csv"))) {
            if (!line.startsWith("#")) {
                cities.add(line.split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/2.5/", WeatherServer::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * Any API key in the query is ignored, while OpenWeatherMap refuses requests without a valid
     * one.
     */
    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
        }
        String path = exchange.getRequestURI().getPath(), units = query.getOrDefault("units", "");
        String[] c = cities.stream().filter(city -> city[0].equals(query.get("id"))).findFirst().orElse(null);
        String body = null;
        if (path.endsWith("/find")) {
            double lat = num(query.get("lat")), lon = num(query.get("lon"));
            // Each found city carries only id, name and country, while OpenWeatherMap's find
            // results also carry each city's weather.
            body = cities.stream().sorted(Comparator.comparingDouble(city -> Math.hypot(num(city[3]) - lat,
                            (num(city[4]) - lon) * Math.cos(Math.toRadians(lat)))))
                    .limit(Long.parseLong(query.get("cnt")))
                    .map(city -> String.format("{\"id\":%s,\"name\":\"%s\",\"sys\":{\"country\":\"%s\"}}",
                            city[0], city[1], city[2]))
                    .collect(Collectors.joining(",", "{\"list\":[", "]}"));
        } else if (c != null && path.endsWith("/weather")) {
            // The wind object is empty, while OpenWeatherMap gives speed and direction.
            body = String.format("{\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"sys\":{\"country\":\"%s\"},"
                            + "\"weather\":%s,\"main\":{\"temp\":%s,\"humidity\":%s,\"pressure\":%s},\"wind\":{},"
                            + "\"clouds\":{\"all\":%s}}", c[1], c[3], c[4], c[2], weather(c), temp(num(c[9]), units), c[10], c[11], c[12]);
        } else if (c != null && path.endsWith("/forecast/daily")) {
            StringJoiner list = new StringJoiner(",");
            String[] days = c[13].split(" ");
            for (int i = 0; i < Math.min(Integer.parseInt(query.get("cnt")), days.length); i++) {
                double min = num(days[i].split("/")[0]), max = num(days[i].split("/")[1]);
                long noon = LocalDate.now().plusDays(i).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
                list.add(String.format("{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,\"night\":%3$s,\"eve\":%2$s,"
                                + "\"morn\":%3$s},\"pressure\":%s,\"humidity\":%s,\"weather\":%s,\"clouds\":%s}", noon,
                        temp((min + max) / 2, units), temp(min, units), temp(max, units), c[11], c[10], weather(c), c[12]));
            }
            body = String.format("{\"city\":{\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"country\":\"%s\","
                    + "\"population\":%s},\"list\":[%s]}", c[1], c[3], c[4], c[2], c[5], list);
        }
        byte[] bytes = (body != null ? body : "{\"cod\":\"404\"}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private static String weather(String[] city) {
        return String.format("[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\"}]", city[6], city[7], city[8]);
    }

    /** From °C: imperial is °F, metric °C, and no units Kelvin. */
    private static String temp(double celsius, String units) {
        double t = units.equals("imperial") ? celsius * 9 / 5 + 32 : units.equals("metric") ? celsius : celsius + 273.15;
        return String.format(Locale.ROOT, "%.2f", t);
    }
}
