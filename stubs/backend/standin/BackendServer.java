package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the outside back-end server and the geocoder: answers the organization list on
 * walks.trailguide.example, each organization's /mobile/ actions and plain files on its own host,
 * and the address search on geocoder.trailguide.example, all on port 80 of this machine (the JVM
 * resolves those names through stubs/hosts). Every answer is computed from the request and the
 * data files under stubs/data.
 */
public final class BackendServer {
    private static final String LIST_HOST = "walks.trailguide.example";
    private static final String GEOCODER_HOST = "geocoder.trailguide.example";

    /** The running server, kept where every class loader's copy of this class finds it. */
    private static final String SERVER_KEY = "standin.BackendServer";

    private static File dataDir;
    private static List<Map<String, Object>> organizations;

    private BackendServer() {
    }

    /**
     * Starts serving on port 80 unless a copy of this class (Robolectric loads one per
     * sandbox) already serves.
     */
    public static synchronized void start() {
        if (System.getProperties().get(SERVER_KEY) != null) {
            return;
        }
        try {
            load();
            // Listens where the hosts file points the app's host names.
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LIST_HOST), 80), 0);
            server.createContext("/", BackendServer::handle);
            // Started from a daemon thread, so the dispatcher thread it creates is a daemon too
            // and does not keep the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.getProperties().put(SERVER_KEY, server);
        } catch (BindException e) {
            // served by another process on this machine
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops serving: the back end is unreachable until start() runs again. */
    public static synchronized void stop() {
        HttpServer server = (HttpServer) System.getProperties().remove(SERVER_KEY);
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static void load() throws IOException {
        dataDir = new File("stubs/data");
        organizations = list(read(new File(dataDir, "organizations.json")), "organizations");
        for (Map<String, Object> org : organizations) {
            org.put("data", read(new File(dataDir, org.get("code") + "/data.json")));
        }
    }

    private static Map<String, Object> read(File file) throws IOException {
        return map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Object answer = null;
            Map<String, Object> org = null;
            for (Map<String, Object> o : organizations) {
                if (host.equals(o.get("host"))) {
                    org = o;
                }
            }
            if (host.equals(LIST_HOST) && path.equals("/returnOrganizations.action")) {
                answer = organizationList(query.get("language"));
            } else if (host.equals(GEOCODER_HOST) && path.equals("/search")) {
                answer = geocode(query.get("q"));
            } else if (org != null && path.equals("/mobile/MobileUpdate")) {
                send(exchange, 200, "application/zip", iconsZip(org, Long.parseLong(query.get("lastUpdateMSTime"))));
                return;
            } else if (org != null && path.startsWith("/mobile/")) {
                answer = action(org, path.substring("/mobile/".length()).replace(".action", ""), query);
            } else if (org != null && new File(dataDir, org.get("code") + path).isFile()) {
                File file = new File(dataDir, org.get("code") + path);
                send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
                return;
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nv = pair.split("=", 2);
                query.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
                        nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "xml": return "application/rss+xml";
            case "gpx": return "application/gpx+xml";
            case "wav": return "audio/wav";
            default: return "application/octet-stream";
        }
    }

    /** returnOrganizations: every organization, texts in the requested language. */
    private static Object organizationList(String language) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> org : organizations) {
            list.add(object("code", org.get("code"), "name", text(org, "name", language),
                    "host", "http://" + org.get("host"), "description", text(org, "description", language),
                    "mobileLogoPath", org.get("logo") == null ? null : "http://" + org.get("host") + org.get("logo"),
                    "welcomeMessage", text(org, "welcomeMessage", language),
                    "north", org.get("north"), "south", org.get("south"), "west", org.get("west"), "east", org.get("east")));
        }
        return object("organizations", list);
    }

    /**
     * Address search: organizations by name (at the centre of their box) and POIs by name and
     * address, each matching every word of the query.
     */
    private static Object geocode(String q) {
        List<Object> found = new ArrayList<>();
        String[] words = q == null ? new String[0] : q.toLowerCase().trim().split("[\\s,]+");
        if (words.length == 0 || words[0].isEmpty()) {
            return found;
        }
        for (Map<String, Object> org : organizations) {
            addIfMatches(found, words, (String) org.get("name"),
                    (num(org, "north") + num(org, "south")) / 2, (num(org, "west") + num(org, "east")) / 2);
        }
        for (Map<String, Object> org : organizations) {
            for (Map<String, Object> poi : pois(org)) {
                addIfMatches(found, words, poi.get("name") + ", " + poi.get("address"), num(poi, "lat"), num(poi, "lng"));
            }
        }
        return found;
    }

    private static void addIfMatches(List<Object> found, String[] words, String name, double lat, double lon) {
        for (String word : words) {
            if (!name.toLowerCase().contains(word)) {
                return;
            }
        }
        found.add(object("display_name", name, "lat", Math.round(lat * 1e6) / 1e6, "lon", Math.round(lon * 1e6) / 1e6));
    }

    private static Object action(Map<String, Object> org, String action, Map<String, String> q) {
        String host = "http://" + org.get("host");
        if (action.equals("returnUpdateInfo")) {
            return object("updateInfo", updateInfo(org, q.get("language"), Long.parseLong(q.get("lastUpdateMSTime"))));
        }
        if (action.equals("returnFilteredRectanglesAndPlacemarks")) {
            return placemarks(org, q);
        }
        if (action.equals("loadPoisForMobilePoiList")) {
            return poiList(org, q);
        }
        if (action.equals("returnFullReview")) {
            for (Map<String, Object> poi : pois(org)) {
                for (Map<String, Object> review : list(poi, "reviews")) {
                    if (review.get("id").equals(q.get("reviewId"))) {
                        return object("review", review(review, Integer.MAX_VALUE));
                    }
                }
            }
            return object();
        }
        Map<String, Object> poi = null;
        for (Map<String, Object> p : pois(org)) {
            if (p.get("id").equals(q.get("id"))) {
                poi = p;
            }
        }
        if (poi == null) {
            return object();
        }
        List<Object> rows = new ArrayList<>();
        switch (action) {
            case "returnPoiInfo":
                return object("poiInfo", object("description", poi.get("description"),
                        "categoriesIds", join((List<?>) poi.get("categories"))));
            case "returnPoiContactDetails":
                return object("poiContactDetails", object("address", poi.get("address"), "phone", poi.get("phone"),
                        "url", poi.get("url")));
            case "returnPoiPhotos":
                for (Object link : (List<?>) poi.getOrDefault("photos", Collections.emptyList())) {
                    rows.add(object("photoLink", link));
                }
                return object("poiPhotos", rows);
            case "returnPoiAudios":
                for (Map<String, Object> audio : list(poi, "audios")) {
                    rows.add(object("title", audio.get("title"), "link", host + audio.get("file")));
                }
                return object("audios", rows);
            case "returnPoiShortReviews":
                for (Map<String, Object> review : list(poi, "reviews")) {
                    rows.add(review(review, Integer.parseInt(q.get("contentLength"))));
                }
                return object("reviews", rows);
            case "returnPoiAdvertisement":
                return poi.get("ad") == null ? object() : object("advertisementContent", poi.get("ad"));
            case "returnRSS":
                Map<String, Object> rss = map(poi.get("rss"));
                if (rss == null) {
                    return object();
                }
                return object("embeddedObject", object("code", host + rss.get("file"), "title", rss.get("title")));
            default:
                return null;
        }
    }

    /**
     * returnUpdateInfo: all current ids, and the groups and categories changed after
     * lastUpdateMSTime, names in the requested language.
     */
    private static Map<String, Object> updateInfo(Map<String, Object> org, String language, long since) {
        Map<String, Object> data = map(org.get("data"));
        long last = 0;
        List<Object> categoryIds = new ArrayList<>();
        List<Object> groupIds = new ArrayList<>();
        List<Object> newCategories = new ArrayList<>();
        List<Object> newGroups = new ArrayList<>();
        List<Object> icons = new ArrayList<>();
        for (Map<String, Object> c : list(data, "categories")) {
            categoryIds.add(c.get("id"));
            last = Math.max(last, (Long) c.get("updated"));
            if ((Long) c.get("updated") > since) {
                newCategories.add(object("id", c.get("id").toString(), "code", c.get("code"), "name", text(c, "name", language),
                        "categoryGroupId", c.get("group").toString(), "categoryOrder", c.get("order")));
                icons.add(c.get("code"));
            }
        }
        for (Map<String, Object> g : list(data, "categoryGroups")) {
            groupIds.add(g.get("id"));
            last = Math.max(last, (Long) g.get("updated"));
            if ((Long) g.get("updated") > since) {
                newGroups.add(object("id", g.get("id").toString(), "name", text(g, "name", language),
                        "categoryGroupOrder", g.get("order")));
            }
        }
        return object("lastUpdateTime", last, "existedCategoriesIds", join(categoryIds),
                "existedCategoryGroupsIds", join(groupIds), "newCategories", newCategories,
                "newCategoryGroups", newGroups, "newCategoriesIcons", icons);
    }

    /** MobileUpdate: categories/<code>.png and markers/<code>.png of the categories changed after lastUpdateMSTime. */
    private static byte[] iconsZip(Map<String, Object> org, long since) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map<String, Object> c : list(map(org.get("data")), "categories")) {
            for (String folder : new String[] {"categories", "markers"}) {
                File icon = new File(dataDir, org.get("code") + "/" + folder + "/" + c.get("code") + ".png");
                if ((Long) c.get("updated") > since && icon.isFile()) {
                    zip.putNextEntry(new ZipEntry(folder + "/" + icon.getName()));
                    zip.write(Files.readAllBytes(icon.toPath()));
                    zip.closeEntry();
                }
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * returnFilteredRectanglesAndPlacemarks: the POIs of the selected categories (all for "" or
     * "null") in the box. POIs are grouped in cells of minLngSide degrees (by position when that is
     * 0); the POIs of a cell that lie within minDistance degrees of another become one rectangle,
     * the others are sent one by one. The count per category covers every category in the box,
     * selected or not.
     */
    private static Object placemarks(Map<String, Object> org, Map<String, String> q) {
        String host = "http://" + org.get("host");
        double side = Double.parseDouble(q.get("minLngSide"));
        double minDistance = Double.parseDouble(q.get("minDistance"));
        Set<String> selected = categoryIds(q.get("categoriesIds"));
        List<Map<String, Object>> inBox = inBox(org, q);
        Map<String, Object> counts = new LinkedHashMap<>();
        for (Map<String, Object> c : list(map(org.get("data")), "categories")) {
            int count = 0;
            for (Map<String, Object> poi : inBox) {
                count += categoriesOf(poi).contains(c.get("id").toString()) ? 1 : 0;
            }
            counts.put(c.get("id").toString(), count);
        }
        Map<String, List<Map<String, Object>>> cells = new LinkedHashMap<>();
        for (Map<String, Object> poi : inBox) {
            if (selected == null || !Collections.disjoint(selected, categoriesOf(poi))) { // any of its categories
                String cell = side > 0 ? Math.floor(num(poi, "lat") / side) + ":" + Math.floor(num(poi, "lng") / side)
                        : num(poi, "lat") + ":" + num(poi, "lng");
                cells.computeIfAbsent(cell, k -> new ArrayList<>()).add(poi);
            }
        }
        List<Object> pois = new ArrayList<>();
        List<Object> rectangles = new ArrayList<>();
        for (List<Map<String, Object>> cell : cells.values()) {
            List<Map<String, Object>> near = "true".equals(q.get("withRectangles")) ? near(cell, minDistance) : new ArrayList<>();
            if (!near.isEmpty()) {
                rectangles.add(rectangle(near));
            }
            cell.removeAll(near);
            for (Map<String, Object> poi : cell) {
                Map<String, Object> p = poiRow(poi);
                p.put("layerLink", poi.get("route") == null ? null : host + poi.get("route"));
                Map<String, Object> tooltip = map(poi.get("advTooltip"));
                if (tooltip != null) {
                    tooltip = new LinkedHashMap<>(tooltip);
                    tooltip.put("goUrl", host + tooltip.get("goUrl"));
                }
                p.put("advTooltip", tooltip);
                pois.add(p);
            }
        }
        return object("pois", pois, "rectangles", rectangles, "categoryPoisCount", counts);
    }

    /** The POIs of a cell that lie within minDistance degrees of another one. */
    private static List<Map<String, Object>> near(List<Map<String, Object>> cell, double minDistance) {
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> a : cell) {
            for (Map<String, Object> b : cell) {
                if (a != b && !near.contains(a)
                        && Math.max(Math.abs(num(a, "lat") - num(b, "lat")), Math.abs(num(a, "lng") - num(b, "lng"))) <= minDistance) {
                    near.add(a);
                }
            }
        }
        return near;
    }

    /** A rectangle spanning its POIs, corners and zoom borders in microdegrees. */
    private static Map<String, Object> rectangle(List<Map<String, Object>> cell) {
        double minLat = 90, minLng = 180, maxLat = -90, maxLng = -180;
        for (Map<String, Object> poi : cell) {
            minLat = Math.min(minLat, num(poi, "lat"));
            maxLat = Math.max(maxLat, num(poi, "lat"));
            minLng = Math.min(minLng, num(poi, "lng"));
            maxLng = Math.max(maxLng, num(poi, "lng"));
        }
        int latA = (int) Math.floor(minLat * 1e6);
        int latB = (int) Math.ceil(maxLat * 1e6);
        int lngB = (int) Math.ceil(maxLng * 1e6);
        return object("latA", latA, "lngA", (int) Math.floor(minLng * 1e6), "latB", latB, "lngB", lngB,
                "countPois", cell.size(), "bottomZoomBorder", latA, "topZoomBorder", latB, "rightZoomBorder", lngB);
    }

    /**
     * loadPoisForMobilePoiList: the POIs of the selected categories in the box, nearest to
     * startLat/startLng first (in data order when the start is not a number), one page of listSize
     * from offset.
     */
    private static Object poiList(Map<String, Object> org, Map<String, String> q) {
        final double startLat = Double.parseDouble(q.get("startLat"));
        final double startLng = Double.parseDouble(q.get("startLng"));
        Set<String> selected = categoryIds(q.get("categoriesIds"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> poi : inBox(org, q)) {
            if (selected == null || !Collections.disjoint(selected, categoriesOf(poi))) {
                Map<String, Object> row = poiRow(poi);
                row.put("address", poi.get("address"));
                boolean known = !Double.isNaN(startLat) && !Double.isNaN(startLng);
                row.put("distance", known ? Math.round(distance(startLat, startLng, num(poi, "lat"), num(poi, "lng")) * 10) / 10.0 : 0.0);
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingDouble(row -> (Double) row.get("distance")));
        int offset = Integer.parseInt(q.get("offset"));
        int end = Math.min(rows.size(), offset + Integer.parseInt(q.get("listSize")));
        return object("pois", new ArrayList<>(rows.subList(Math.min(offset, end), end)));
    }

    /** Metres between two points on a sphere of the earth's mean radius. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static List<Map<String, Object>> inBox(Map<String, Object> org, Map<String, String> q) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> poi : pois(org)) {
            double lat = num(poi, "lat");
            double lng = num(poi, "lng");
            if (lat >= Double.parseDouble(q.get("minLat")) && lat <= Double.parseDouble(q.get("maxLat"))
                    && lng >= Double.parseDouble(q.get("minLng")) && lng <= Double.parseDouble(q.get("maxLng"))) {
                found.add(poi);
            }
        }
        return found;
    }

    /** The keys shared by map and list rows; additionalData flags only the content that exists. */
    private static Map<String, Object> poiRow(Map<String, Object> poi) {
        List<?> categories = (List<?>) poi.get("categories");
        return object("id", poi.get("id"), "name", poi.get("name"), "latitude", poi.get("lat"),
                "longitude", poi.get("lng"), "mainCategoryId", String.valueOf(categories.get(0)),
                "additionalData", flag(poi, "photos", 1) | flag(poi, "reviews", 2) | flag(poi, "ad", 4)
                | (categories.size() > 1 ? 8 : 0) | flag(poi, "rss", 16) | flag(poi, "audios", 32));
    }

    private static int flag(Map<String, Object> poi, String key, int bit) {
        Object value = poi.get(key);
        return value == null || value.equals(Collections.emptyList()) ? 0 : bit;
    }

    /** A review with its content as plain text cut to length, or as HTML for the full review. */
    private static Map<String, Object> review(Map<String, Object> review, int length) {
        String content = (String) review.get("content");
        if (length != Integer.MAX_VALUE) {
            content = content.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            content = content.substring(0, Math.min(length, content.length()));
        }
        return object("id", review.get("id"), "title", review.get("title"), "content", content,
                "updated", review.get("updated"));
    }

    /** The ids of a comma-separated list, or null (all) for "" and "null". */
    private static Set<String> categoryIds(String ids) {
        return ids == null || ids.isEmpty() || ids.equals("null") ? null : new HashSet<>(Arrays.asList(ids.split(",")));
    }

    private static Set<String> categoriesOf(Map<String, Object> poi) {
        return categoryIds(join((List<?>) poi.get("categories")));
    }

    private static String join(List<?> ids) {
        StringBuilder b = new StringBuilder();
        for (Object id : ids) {
            b.append(b.length() > 0 ? "," : "").append(id);
        }
        return b.toString();
    }

    private static List<Map<String, Object>> pois(Map<String, Object> org) {
        return list(map(org.get("data")), "pois");
    }

    /** The text of key in the language (key_nl for "nl"), else the English one. */
    private static Object text(Map<String, Object> m, String key, String language) {
        return m.containsKey(key + "_" + language) ? m.get(key + "_" + language) : m.get(key);
    }

    private static double num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).doubleValue();
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.getOrDefault(key, Collections.emptyList());
    }
}
