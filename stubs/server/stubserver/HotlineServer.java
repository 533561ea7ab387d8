/*
 * Stand-in for the app's hotline web service (URLManager's host and paths) and for the reverse
 * geocoding service (URLManager.getReverseGeocodingURL), neither of which can be had here. It
 * answers every request the app builds from its own data file, stubs/server/hotlines.tsv,
 * computing each answer from the request. JDK only:
 *
 *     java stubs/server/stubserver/HotlineServer.java [port]
 *
 * run from the project root, then start the app with -Demergency321.server=http://127.0.0.1:PORT.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class HotlineServer {

    private final Map<String, List<String[]>> data = new HashMap<>();
    /** What the app posted to /v1/postcomment and /v2/newuser, in order. */
    public final List<Map<String, String>> comments = new ArrayList<>();
    public final List<Map<String, String>> newUsers = new ArrayList<>();
    private HttpServer http;

    public HotlineServer(Path dataFile) throws IOException {
        List<String[]> section = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                section = new ArrayList<>();
                data.put(line.substring(1, line.length() - 1), section);
            } else {
                section.add(line.split("\t", -1));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        HotlineServer server = new HotlineServer(Paths.get("stubs/server/hotlines.tsv"));
        System.out.println("Hotline server on http://127.0.0.1:" + server.start(port));
    }

    /** Serves on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/images/")) {
                reply(exchange, 200, "image/png", Files.readAllBytes(image(path.substring(8))));
                return;
            }
            String body;
            switch (path) {
                case "/v1/fetchdatapost":
                    body = "{\"list\":" + nearest(params, c -> !isDeleted(c) && matches(c[2], params.get("type"))
                            && contains(c[6], params.get("region"))) + "}";
                    break;
                case "/v1/searchpost":
                    String query = params.getOrDefault("query", "");
                    body = "{\"search\":" + nearest(params, c -> !isDeleted(c) && matches(c[2], params.get("type"))
                            && (contains(c[3], query) || contains(c[4], query) || contains(c[5], query) || contains(c[6], query))) + "}";
                    break;
                case "/v1/postcomment":
                    synchronized (comments) {
                        comments.add(params);
                    }
                    body = "Comment saved";
                    break;
                case "/v2/newuser":
                    synchronized (newUsers) {
                        newUsers.add(params);
                    }
                    body = "User registered";
                    break;
                case "/v2/getbrgylist":
                    body = barangayList(params);
                    break;
                case "/v2/getbrgycontacts":
                    body = barangayContacts(params);
                    break;
                case "/v1/checkversion":
                    body = Integer.toString(newest("contacts", 1));
                    break;
                case "/v1/checkiversion":
                    body = Integer.toString(newest("industries", 1));
                    break;
                case "/v1/getversion":
                    body = changedContacts(Integer.parseInt(params.get("ver")));
                    break;
                case "/v1/getiversion":
                    body = changedIndustries(Integer.parseInt(params.get("ver")), host);
                    break;
                case "/maps/api/geocode/json":
                    // Only latlng is read here. The Google Geocoding API also needs a key
                    // parameter and answers REQUEST_DENIED without a valid one, which this stub
                    // does not check.
                    body = geocode(params.get("latlng"));
                    break;
                default:
                    reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            reply(exchange, 200, body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // contacts columns: 0 id, 1 version, 2 type, 3 name, 4 address, 5 city, 6 region, 7 latitude,
    // 8 longitude, 9 numbers, 10 deleted

    private static boolean isDeleted(String[] contact) {
        return "1".equals(contact[10]);
    }

    /** A type of -1, or none, matches every type. */
    private static boolean matches(String type, String wanted) {
        return wanted == null || wanted.equals("-1") || wanted.equals(type);
    }

    private static boolean contains(String text, String part) {
        return part == null || text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** The contacts that pass the filter, nearest to the posted point first. */
    private String nearest(Map<String, String> params, Predicate<String[]> filter) {
        double lat = Double.parseDouble(params.get("latitude"));
        double lon = Double.parseDouble(params.get("longitude"));
        return data.get("contacts").stream().filter(filter)
                .sorted(Comparator.comparingDouble(c -> distance(lat, lon, c)))
                .map(c -> contactJson(c, distance(lat, lon, c)))
                .collect(Collectors.joining(",", "[", "]"));
    }

    /** Kilometres, as the app computes them; 0 for a contact with no position. */
    private static double distance(double lat, double lon, String[] contact) {
        double cLat = Double.parseDouble(contact[7]);
        double cLon = Double.parseDouble(contact[8]);
        if (cLat == 0 || cLon == 0) {
            return 0;
        }
        return km(lat, lon, cLat, cLon);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon1 - lon2));
        return Math.toDegrees(Math.acos(Math.min(1, dist))) * 60 * 1.1515 * 1.609344;
    }

    private static String contactJson(String[] c, double distance) {
        String[] numbers = c[9].split("/");
        return "{\"eContact\":{\"id\":" + c[0] + ",\"type\":" + c[2] + ",\"name\":" + quote(c[3])
                + ",\"address\":" + quote(c[4]) + ",\"city\":" + quote(c[5]) + ",\"region\":" + quote(c[6])
                + ",\"number\":" + quote(numbers[0]) + ",\"latitude\":" + c[7] + ",\"longitude\":" + c[8]
                + ",\"isDeleted\":" + isDeleted(c) + ",\"isValid\":true},\"distance\":" + distance
                + ",\"numbers\":" + quoteAll(numbers) + "}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    private static String quoteAll(String[] texts) {
        List<String> quoted = new ArrayList<>();
        for (String text : texts) {
            quoted.add(quote(text));
        }
        return "[" + String.join(",", quoted) + "]";
    }

    // barangays columns: 0 region, 1 province, 2 city, 3 barangay, 4 numbers; a barangay may have
    // several rows, each a contact entry of its own, and is listed once

    private List<String[]> barangays(Map<String, String> params) {
        return data.get("barangays").stream()
                .filter(b -> contains(b[0], params.get("region")) && contains(b[1], params.get("province"))
                        && contains(b[2], params.get("city")))
                .collect(Collectors.toList());
    }

    private String barangayList(Map<String, String> params) {
        List<String> names = barangays(params).stream().map(b -> b[3]).distinct()
                .filter(name -> contains(name, params.get("search"))).sorted().collect(Collectors.toList());
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "1000"));
        int from = Math.min(names.size(), (page - 1) * limit);
        List<String> shown = names.subList(from, Math.min(names.size(), from + limit));
        return "{\"page\":" + page + ",\"maxPages\":" + Math.max(1, (names.size() + limit - 1) / limit)
                + ",\"count\":" + names.size() + ",\"brgyList\":" + quoteAll(shown.toArray(new String[0])) + "}";
    }

    private String barangayContacts(Map<String, String> params) {
        return barangays(params).stream().filter(b -> b[3].equalsIgnoreCase(params.getOrDefault("brgy", "")))
                .map(b -> contactJson(new String[]{"0", "0", "11", b[3], b[3], b[2], b[0], "0", "0", b[4], "0"}, 0))
                .collect(Collectors.joining(",", "[", "]"));
    }

    // industries columns: 0 type, 1 version, 2 name, 3 isEmergencyService, 4 isGenericService,
    // 5 image file

    /** The highest version among the rows of a section. */
    private int newest(String section, int column) {
        return data.get(section).stream().mapToInt(row -> Integer.parseInt(row[column])).max().orElse(0);
    }

    private String changedContacts(int version) {
        return data.get("contacts").stream().filter(c -> Integer.parseInt(c[1]) > version)
                .map(c -> contactJson(c, 0)).collect(Collectors.joining(",", "[", "]"));
    }

    private String changedIndustries(int version, String host) {
        return data.get("industries").stream().filter(i -> Integer.parseInt(i[1]) > version)
                .map(i -> "{\"type\":" + i[0] + ",\"name\":" + quote(i[2]) + ",\"imageURL\":" + quote(host + "/images/" + i[0])
                        + ",\"isEmergencyService\":" + "1".equals(i[3]) + ",\"isGenericService\":" + "1".equals(i[4]) + "}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    private Path image(String type) {
        return data.get("industries").stream().filter(i -> i[0].equals(type)).findFirst()
                .map(i -> Paths.get(i[5])).orElseThrow(() -> new IllegalArgumentException("no image " + type));
    }

    // places columns: 0 latitude, 1 longitude, 2 locality, 3 administrative_area_level_2,
    // 4 administrative_area_level_1

    /** The place nearest to "lat,lon" within 30 km, as the geocoder's address components. */
    private String geocode(String latlng) {
        String[] point = latlng.split(",");
        double lat = Double.parseDouble(point[0]);
        double lon = Double.parseDouble(point[1]);
        // A point farther than 30 km from every listed place gets ZERO_RESULTS here. The Geocoding
        // API gives ZERO_RESULTS only when it has no address for the point.
        String[] place = data.get("places").stream()
                .min(Comparator.comparingDouble(p -> km(lat, lon, Double.parseDouble(p[0]), Double.parseDouble(p[1]))))
                .filter(p -> km(lat, lon, Double.parseDouble(p[0]), Double.parseDouble(p[1])) <= 30).orElse(null);
        if (place == null) {
            return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        }
        List<String> components = new ArrayList<>();
        components.add(component(place[2], "locality"));
        if (!place[3].isEmpty()) {
            components.add(component(place[3], "administrative_area_level_2"));
        }
        components.add(component(place[4], "administrative_area_level_1"));
        // One result is returned, holding address_components alone. The Geocoding API can return
        // several results, each also with fields such as formatted_address, geometry and place_id.
        return "{\"results\":[{\"address_components\":[" + String.join(",", components) + "]}],\"status\":\"OK\"}";
    }

    private static String component(String name, String type) {
        // short_name repeats long_name here. The Geocoding API often puts a shorter form, such as
        // an abbreviation, in short_name.
        return "{\"long_name\":" + quote(name) + ",\"short_name\":" + quote(name) + ",\"types\":[\"" + type + "\",\"political\"]}";
    }
}
