/*
 * Stand-in for the app's backend, which can't be had here: a small working server on the JDK's HTTP server
 * and Gson that answers every call the app makes (the map server under /, the CMS under /mehriz/, the
 * accounts service under /accounts/, the reports service under /reports/mobile/, and plain map tiles under
 * /tiles/ in place of a tile server), in the shapes the app
 * parses, from the seed data in Seed and from what the app sends while it runs. The SMS gateway is
 * stood in for by the console: each code sent is printed there.
 * Run by itself: mvn -q compile exec:java -Dexec.mainClass=server.StandInBackend [-Dexec.args=PORT]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInBackend {

    public static final int PORT = 18080;
    private static final String RUNNING = "server.StandInBackend.running";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern POINT = Pattern.compile("(?i)point\\s*\\(\\s*(-?[0-9.Ee+-]+)\\s+(-?[0-9.Ee+-]+)\\s*\\)");

    public final Seed data = new Seed();
    public final List<Map<String, Object>> reports = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The last SMS code sent to each mobile number: what the SMS gateway would have delivered. */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
    private final Random random = new Random();
    private HttpServer server;

    /**
     * Starts a fresh server (seed data only) on 127.0.0.1:port. A server left running by an earlier start in
     * this JVM, from any class loader, is stopped first.
     */
    public static StandInBackend start(int port) throws IOException {
        Object previous = System.getProperties().get(RUNNING);
        if (previous instanceof HttpServer) {
            ((HttpServer) previous).stop(0);
        }
        StandInBackend backend = new StandInBackend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(Executors.newCachedThreadPool());
        backend.server.start();
        System.getProperties().put(RUNNING, backend.server);
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("stand-in backend on http://127.0.0.1:" + port + "/");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        // as web servers do, runs of slashes count as one ("/mehriz//images/..", "api//user/..")
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(body, contentType, params, files);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        try {
            Object answer = route(path, params, files);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) answer);
            } else {
                send(ex, 200, "text/html; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files) {
        if (path.equals("/GetPoint")) return getPoint(p);
        if (path.equals("/SearchMobile")) return search(p);
        if (path.equals("/PublicSearchMobile")) return publicSearch(p);
        if (path.equals("/PublicBackServer")) return backServer(p, files);
        if (path.equals("/mehriz/mobile/notification.php")) return notifications(p);
        if (path.startsWith("/mehriz/images/")) return data.notificationImage(path.substring("/mehriz/".length()));
        if (path.startsWith("/accounts/")) return accounts(path.substring("/accounts/".length()), p);
        if (path.equals("/reports/mobile/submitReport")) return report(p, files);
        // Only the satellite flag is passed to Seed.tile, so the zoom and tile coordinates in the
        // path cannot change the answer in this stub, unlike a tile server, which returns the tile
        // for each z/x/y asked for.
        if (path.startsWith("/tiles/")) return Seed.tile(path.startsWith("/tiles/satellite/"));
        return null;
    }

    // ---------------------------------------------------------------- map and search

    private String getPoint(Map<String, String> p) {
        double[] point = point(p.get("p"));
        int zoom = parseInt(p.get("zoom"), 17);
        double reach = 0.001 * Math.pow(2, Math.max(0, 17 - zoom));
        Seed.Place best = null;
        double bestDistance = Double.MAX_VALUE;
        if (point != null) {
            for (Seed.Place place : data.places()) {
                double d = Math.hypot(place.lon - point[0], place.lat - point[1]);
                if (d <= reach && d < bestDistance) {
                    best = place;
                    bestDistance = d;
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        if (best != null) list.add(popInfo(best));
        return GSON.toJson(list);
    }

    private Map<String, Object> popInfo(Seed.Place place) {
        List<String> items = new ArrayList<>();
        items.add(popItem("عنوان", place.name));
        items.add(popItem("موقعیت", place.county + "، " + place.province));
        for (Map.Entry<String, String> field : place.fields.entrySet()) {
            items.add(popItem(data.fieldName(field.getKey()), field.getValue()));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("pop", "#Items#:[" + String.join(",", items) + "]");
        info.put("image", place.photos.isEmpty() ? "" : "data:image/jpeg;base64," + b64(data.thumbnail(place.photos.get(0))) + "@@@@" + place.photos.get(0));
        info.put("tbl", place.tbl);
        info.put("gid", place.gid);
        info.put("like", 0);
        info.put("unlike", 0);
        return info;
    }

    private static String popItem(String subject, String value) {
        // the app turns every # into ' before parsing, so neither may appear in the text itself
        String clean = value == null ? "" : value.replace("#", " ").replace("'", " ");
        return "{#Subject#:#" + subject + "#,#Value#:#" + clean + "#}";
    }

    private String search(Map<String, String> p) {
        String text = p.getOrDefault("s", "").trim();
        double[] box = box(p.get("e"));
        int page = parseInt(p.get("f"), 0);
        List<Seed.Place> hits = new ArrayList<>();
        if (!text.isEmpty()) {
            for (Seed.Place place : data.places()) {
                boolean inside = box == null || (place.lon >= box[0] && place.lat >= box[1] && place.lon <= box[2] && place.lat <= box[3]);
                if (inside && matches(place, text)) hits.add(place);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = page * 10; i < Math.min(hits.size(), page * 10 + 10); i++) {
            Seed.Place place = hits.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("title", "<b>" + place.name + "</b>");
            row.put("x", place.lat);
            row.put("y", place.lon);
            row.put("countAll", hits.size());
            row.put("tbl", place.tbl);
            row.put("gid", place.gid);
            row.put("minx", place.lon);
            row.put("miny", place.lat);
            row.put("maxx", place.lon);
            row.put("maxy", place.lat);
            row.put("zoom", 17);
            row.put("type", "1");
            row.put("name", place.name);
            row.put("save", false);
            row.put("address", place.county + "، " + place.fields.getOrDefault(Seed.ADDRESS, ""));
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", rows);
        answer.put("totalHits", hits.size());
        return GSON.toJson(answer);
    }

    private static boolean matches(Seed.Place place, String text) {
        String hay = (place.name + " " + String.join(" ", place.fields.values())).toLowerCase(Locale.ROOT);
        for (String word : text.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!hay.contains(word)) return false;
        }
        return true;
    }

    private Object publicSearch(Map<String, String> p) {
        String op = p.getOrDefault("op", "");
        switch (op) {
            case "getPopupInf": {
                Seed.Place place = data.place(p.get("gid"));
                return place == null ? "" : GSON.toJson(popInfo(place));
            }
            case "getImage": {
                Seed.Place place = data.place(p.get("gid"));
                List<String> list = new ArrayList<>();
                if (place != null) {
                    for (String id : place.photos) list.add("data:image/jpeg;base64," + b64(data.thumbnail(id)) + "@@@@" + id);
                }
                return GSON.toJson(list);
            }
            case "getOneImage": {
                byte[] photo = data.photo(p.get("id"));
                return photo == null ? "imageFunc([])" : "imageFunc([\"data:image/jpeg;base64," + b64(photo) + "\"])";
            }
            case "getSpecialsMobile":
                return GSON.toJson(specials(p.getOrDefault("ostan", ""), p.getOrDefault("shahrestan", ""), p.getOrDefault("code", "")));
            case "getAllPacks": {
                List<Map<String, Object>> packs = new ArrayList<>();
                for (Seed.City city : data.cities.values()) {
                    if (city.layerKey.isEmpty()) continue;
                    Map<String, Object> pack = cityHead(city);
                    pack.put("extent", city.extent);
                    packs.add(pack);
                }
                return GSON.toJson(packs);
            }
            case "getLayer":
                return GSON.toJson(layer(p));
            case "getLayerFeatures":
                return GSON.toJson(layerFeatures(parseInt(p.get("cityid"), 0), p.getOrDefault("cats", "")));
            default:
                return null;
        }
    }

    private List<Map<String, String>> specials(String province, String county, String code) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Seed.Place place : data.places()) {
            if (!place.province.equals(province) || (!county.isEmpty() && !place.county.equals(county))) continue;
            boolean wanted = code.equals("0") ? place.recommended : data.codeChain(place.categoryId).contains(code);
            if (!wanted) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("typeName", place.name);
            row.put("gid", place.gid);
            row.put("tbl", place.tbl);
            row.put("x", String.valueOf(place.lon));
            row.put("y", String.valueOf(place.lat));
            list.add(row);
        }
        return list;
    }

    private Map<String, Object> cityHead(Seed.City city) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", city.layerKey);
        m.put("city", city.name);
        m.put("center", city.center);
        m.put("centerZoom", city.centerZoom);
        return m;
    }

    private Map<String, Object> layer(Map<String, String> p) {
        Seed.City city = null;
        if (p.containsKey("cityid")) {
            city = data.cities.get(parseInt(p.get("cityid"), 0));
        } else {
            for (Seed.City c : data.cities.values()) if (c.layerKey.equals(p.get("key")) && !c.layerKey.isEmpty()) city = c;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (city == null || city.layerKey.isEmpty()) {
            m.put("key", "");
            m.put("extent", "");
            return m;
        }
        m.putAll(cityHead(city));
        m.put("extent", city.extent);
        m.put("cityid", String.valueOf(city.id));
        m.put("apikey", city.apiKey);
        for (int level = 1; level <= 3; level++) {
            List<Seed.Category> cats = new ArrayList<>();
            for (Seed.Category c : data.categories) if (c.level == level && city.layers.contains(c.id)) cats.add(c);
            m.put("level" + level, categoriesJson(cats));
        }
        return m;
    }

    private List<Map<String, Object>> layerFeatures(int cityId, String cats) {
        List<Integer> wanted = new ArrayList<>();
        for (String s : cats.split(",")) if (!s.trim().isEmpty()) wanted.add(parseInt(s.trim(), -1));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Seed.Place place : data.places()) {
            if (place.cityId != cityId) continue;
            boolean inLayer = false;
            for (int id : data.idChain(place.categoryId)) if (wanted.contains(id)) inLayer = true;
            if (!inLayer) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("gid", place.gid);
            row.put("tbl", place.tbl);
            row.put("name", place.name);
            row.put("x", place.lon);
            row.put("y", place.lat);
            list.add(row);
        }
        return list;
    }

    private List<Map<String, Object>> categoriesJson(List<Seed.Category> cats) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Seed.Category c : cats) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("code", c.code);
            m.put("name", c.name);
            m.put("level", c.level);
            m.put("parent", c.parent);
            m.put("priority", c.priority);
            m.put("type", c.type);
            m.put("child", !data.hasChildren(c.id));
            m.put("parentID", c.parent);
            list.add(m);
        }
        return list;
    }

    // ---------------------------------------------------------------- categories, fields, places

    private Object backServer(Map<String, String> p, Map<String, byte[]> files) {
        String op = p.getOrDefault("op", "");
        switch (op) {
            case "getAllLevels":
                return GSON.toJson(categoriesJson(data.categories));
            case "getLevels": {
                int level = parseInt(p.get("level"), 1);
                int parent = parseInt(p.get("parentID"), 0);
                int type = parseInt(p.get("type"), 1);
                List<Map<String, String>> list = new ArrayList<>();
                for (Seed.Category c : data.categories) {
                    if (c.level == level && c.type == type && (level == 1 || c.parent == parent)) {
                        Map<String, String> m = new LinkedHashMap<>();
                        m.put("id", String.valueOf(c.id));
                        m.put("name", c.name);
                        list.add(m);
                    }
                }
                return "getCodesFunc(" + GSON.toJson(list) + ")";
            }
            case "getFildsOfCode":
                return "getFildsFunc(" + GSON.toJson(data.fieldsOf(parseInt(p.get("codeid"), 0))) + ")";
            case "editFeature":
                return editFeature(p);
            case "addInformation":
                return addInformation(p, files);
            case "addFeadback": {
                Map<String, String> fb = new LinkedHashMap<>();
                for (String k : new String[]{"typefeed", "nameFeed", "emailFeed", "textFeed", "userid", "ismobile"}) fb.put(k, p.getOrDefault(k, ""));
                if (fb.get("textFeed").trim().isEmpty()) return "addfeedFunc({\"res\":\"error\"})";
                feedbacks.add(fb);
                return "addfeedFunc({\"res\":\"success\"})";
            }
            default:
                return null;
        }
    }

    private String editFeature(Map<String, String> p) {
        Seed.Place place = data.place(p.get("gid"));
        if (place == null || data.userByToken(p.get("token")) == null) {
            return "{\"isok\":\"0\"}";
        }
        List<Integer> chain = data.idChain(place.categoryId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("infoid", place.gid);
        m.put("name", place.name);
        m.put("zoom", "17");
        m.put("dateTime", "");
        m.put("isok", "1");
        m.put("type", "1");
        m.put("gid", place.gid);
        m.put("isowner", "1");
        m.put("opration", "edit");
        for (int i = 0; i < 3; i++) m.put("code" + (i + 1), i < chain.size() ? String.valueOf(chain.get(i)) : "0");
        List<Map<String, String>> values = new ArrayList<>();
        for (Map<String, String> field : data.fieldsOf(place.categoryId)) {
            Map<String, String> v = new LinkedHashMap<>();
            String fid = field.get("id");
            String value = fid.equals(Seed.NAME) ? place.name : place.fields.getOrDefault(fid, "");
            v.put("key", field.get("type").equals("COMBOBOX") ? data.comboKey(field.get("combo_value"), value) : "");
            v.put("value", value);
            v.put("name", field.get("name"));
            v.put("fid", fid);
            v.put("gid", place.gid);
            v.put("type", field.get("type"));
            v.put("lable", field.get("lable"));
            v.put("comment", "");
            v.put("pattern", "");
            v.put("combo_value", field.getOrDefault("combo_value", ""));
            v.put("duplicate", "0");
            values.add(v);
        }
        m.put("fValues", values);
        List<Map<String, String>> geoms = new ArrayList<>();
        geoms.add(Collections.singletonMap("the_geom", "POINT(" + place.lon + " " + place.lat + ")"));
        m.put("the_geomList", geoms);
        return GSON.toJson(m);
    }

    /** op=addInformation, as a form post or a multipart upload: a new place (gid 0) or new values for one. */
    private String addInformation(Map<String, String> p, Map<String, byte[]> files) {
        if (data.userByToken(p.get("token")) == null) return "[{\"status\":\"error\",\"message\":\"token\"}]";
        List<Map<String, String>> fields;
        try {
            fields = GSON.fromJson(p.getOrDefault("filds", "[]"), new TypeToken<List<Map<String, String>>>() {}.getType());
        } catch (RuntimeException e) {
            return "[{\"status\":\"error\",\"message\":\"filds\"}]";
        }
        String gid = p.getOrDefault("gid", "0");
        Seed.Place place = gid.equals("0") ? null : data.place(gid);
        if (!gid.equals("0") && place == null) return "[{\"status\":\"error\",\"message\":\"gid\"}]";
        int code = parseInt(p.get("code"), 0);
        if (data.category(code) == null && place == null) return "[{\"status\":\"error\",\"message\":\"code\"}]";
        double[] point = null;
        try {
            List<String> geo = GSON.fromJson(p.getOrDefault("geo", "[]"), new TypeToken<List<String>>() {}.getType());
            if (geo != null && !geo.isEmpty()) point = point(geo.get(0));
        } catch (RuntimeException e) {
            point = null;
        }
        if (place == null && point == null) return "[{\"status\":\"error\",\"message\":\"geo\"}]";
        Map<String, String> values = new LinkedHashMap<>();
        if (fields != null) {
            for (Map<String, String> f : fields) {
                String key = f.getOrDefault("key", "");
                if (f.get("fid") != null) values.put(f.get("fid"), key.isEmpty() ? f.getOrDefault("text", "") : data.comboLabel(f.get("fid"), key));
            }
        }
        String name = values.getOrDefault(Seed.NAME, place == null ? "" : place.name);
        if (name.trim().isEmpty()) return "[{\"status\":\"error\",\"message\":\"name\"}]";
        if (place == null) {
            place = data.addPlace(name, code, point[0], point[1]);
        } else {
            place.name = name;
            if (data.category(code) != null) place.categoryId = code;
            if (point != null) {
                place.lon = point[0];
                place.lat = point[1];
            }
        }
        values.remove(Seed.NAME);
        place.fields.putAll(values);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (file.getKey().matches("file(#\\d+)?") && file.getValue().length > 0) place.photos.add(data.addPhoto(file.getValue()));
        }
        return "[{\"status\":\"ok\",\"gid\":\"" + place.gid + "\"}]";
    }

    // ---------------------------------------------------------------- CMS, accounts, reports

    private String notifications(Map<String, String> p) {
        int after = parseInt(p.get("id"), 0);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> n : data.notifications) {
            if (((Integer) n.get("id")) > after) items.add(n);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "ok");
        m.put("items", items);
        m.put("delay", 60);
        return GSON.toJson(m);
    }

    private String accounts(String path, Map<String, String> p) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (path.equals("api/mobile/user/login")) {
            Seed.User user = data.user(p.get("username"));
            if (user == null || !user.password.equals(p.get("password"))) {
                m.put("message", "can not find user");
            } else {
                m.put("message", "success");
                m.put("entity", user.entity());
            }
        } else if (path.equals("mobile/user/register/mobile")) {
            String mobile = p.getOrDefault("mobile", "");
            if (!mobile.matches("09[0-9]{9}") || p.getOrDefault("name", "").trim().isEmpty()) {
                m.put("status", "ERROR");
            } else {
                if (data.user(mobile) == null) data.addUser(p.get("name").trim(), mobile);
                sendSms(mobile);
                m.put("status", "OK");
            }
        } else if (path.equals("mobile/authentication/mobile")) {
            String mobile = p.getOrDefault("mobile", "");
            if (data.user(mobile) == null) {
                m.put("status", "ERROR");
                m.put("message", "user not found");
            } else {
                sendSms(mobile);
                m.put("status", "OK");
            }
        } else if (path.equals("mobile/verify-code/verify")) {
            String mobile = p.getOrDefault("mobile", "");
            String code = smsCodes.get(mobile);
            if (code != null && code.equals(p.get("verify-code")) && data.user(mobile) != null) {
                smsCodes.remove(mobile);
                m.put("status", "OK");
                m.put("entity", data.user(mobile).entity());
            } else {
                m.put("status", "ERROR");
                m.put("message", "wrong code");
            }
        } else if (path.equals("mobile/authentication")) {
            Seed.User user = data.user(p.get("email"));
            if (user != null && user.password.equals(p.get("password"))) {
                m.put("status", "OK");
                m.put("entity", user.entity());
            } else {
                m.put("status", "ERROR");
                m.put("message", "wrong email or password");
            }
        } else if (path.matches("api/+user/forget-pass")) {
            Seed.User user = data.user(p.get("email"));
            m.put("status", user != null && user.email.equals(p.get("email")) ? "OK" : "ERROR");
            // In this stub no mail is sent: the reset notice is only printed to the console, where
            // the accounts service would mail the link to the user.
            if (user != null) System.out.println("[stand-in mail] password reset link sent to " + user.email);
        } else {
            return null;
        }
        return GSON.toJson(m);
    }

    private void sendSms(String mobile) {
        String code = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in SMS gateway] to " + mobile + ": " + code);
    }

    private String report(Map<String, String> p, Map<String, byte[]> files) {
        String title = p.getOrDefault("title", "").trim();
        if (title.isEmpty()) return "{\"status\":\"error\",\"message\":\"title\"}";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("title", title);
        r.put("description", p.getOrDefault("description", ""));
        String location = p.get("location");
        double[] point = null;
        if (location != null) {
            Matcher matcher = POINT.matcher(location);
            if (matcher.find()) point = new double[]{Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))};
        }
        r.put("point", point);
        r.put("photo", files.get("file"));
        reports.add(r);
        return "{\"status\":\"ok\"}";
    }

    // ---------------------------------------------------------------- helpers

    /** "point(x y)" in degrees, or in web-mercator metres as the add screens send it, as {lon, lat}. */
    static double[] point(String wkt) {
        if (wkt == null) return null;
        Matcher m = POINT.matcher(wkt);
        if (!m.find()) return null;
        double x = Double.parseDouble(m.group(1));
        double y = Double.parseDouble(m.group(2));
        if (Math.abs(x) > 180 || Math.abs(y) > 90) {
            x = x / 6378137.0 * 180 / Math.PI;
            y = Math.toDegrees(2 * Math.atan(Math.exp(y / 6378137.0)) - Math.PI / 2);
        }
        return new double[]{x, y};
    }

    /** The search extent "minLon,minLat,maxLon,maxLat". */
    private static double[] box(String e) {
        if (e == null) return null;
        String[] parts = e.split(",");
        if (parts.length != 4) return null;
        try {
            double[] b = new double[4];
            for (int i = 0; i < 4; i++) b[i] = Double.parseDouble(parts[i].trim());
            return new double[]{Math.min(b[0], b[2]), Math.min(b[1], b[3]), Math.max(b[0], b[2]), Math.max(b[1], b[3])};
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                into.put(key, value);
            }
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // the CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    String key = name.group(1);
                    for (int n = 2; files.containsKey(key); n++) key = name.group(1) + "#" + n; // a repeated file part
                    files.put(key, content);
                } else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
