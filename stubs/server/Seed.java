/*
 * The stand-in backend's data: a small seed (categories in three levels with their fields, four cities, three of
 * them with layers, about twenty places, photos, one user and three notices) and everything the app adds while
 * the server runs. Photos are JPEGs drawn here; nothing is fetched.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Seed {

    // field ids, opaque to the app (it knows the name and description ones)
    public static final String NAME = "6RwURnBXWTI=";
    public static final String DESC = "Y4851EzMWv4=";
    public static final String ADDRESS = "LW0w7j89M5E=";
    public static final String POSTAL_CODE = "dknMv3ptHcI=";
    public static final String TELEPHONE = "mMv1ocLpoMU=";
    public static final String WEBSITE = "VsuJ4lsY8Sk=";
    public static final String EMAIL = "0YZ57zE0ef4=";
    public static final String FOOD = "food_type";

    public static class Category {
        public final int id, code, level, parent, priority, type;
        public final String name;

        Category(int id, int code, String name, int level, int parent, int priority) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.level = level;
            this.parent = parent;
            this.priority = priority;
            this.type = 1;
        }
    }

    public static class City {
        public final int id;
        public final String name, province, layerKey, center, centerZoom, extent, apiKey;
        public final Set<Integer> layers = new HashSet<>();

        City(int id, String name, String province, String layerKey, String center, String extent) {
            this.id = id;
            this.name = name;
            this.province = province;
            this.layerKey = layerKey;
            this.center = center;
            this.centerZoom = "13";
            this.extent = extent;
            this.apiKey = layerKey.isEmpty() ? "" : "key-" + id;
        }
    }

    public static class Place {
        public final String gid, tbl = "point";
        public String name, province, county;
        public int categoryId, cityId;
        public double lon, lat;
        public boolean recommended;
        /** field id -> value, the name aside */
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<String> photos = new ArrayList<>();

        Place(String gid, String name, int categoryId, int cityId, String province, String county, double lon, double lat) {
            this.gid = gid;
            this.name = name;
            this.categoryId = categoryId;
            this.cityId = cityId;
            this.province = province;
            this.county = county;
            this.lon = lon;
            this.lat = lat;
        }
    }

    public static class User {
        public final String id, name, family, email, mobile, password, token;

        User(String id, String name, String family, String email, String mobile, String password) {
            this.id = id;
            this.name = name;
            this.family = family;
            this.email = email;
            this.mobile = mobile;
            this.password = password;
            this.token = UUID.randomUUID().toString();
        }

        public Map<String, String> entity() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("name", name);
            m.put("family", family);
            m.put("email", email);
            m.put("mobile", mobile);
            m.put("token", token);
            return m;
        }
    }

    public final List<Category> categories = new ArrayList<>();
    public final Map<Integer, City> cities = new LinkedHashMap<>();
    private final List<Place> places = new ArrayList<>();
    public final List<User> users = Collections.synchronizedList(new ArrayList<User>());
    public final List<Map<String, Object>> notifications = new ArrayList<>();
    private final Map<String, byte[]> photos = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private int nextGid = 1001;
    private int nextPhoto = 1;

    public Seed() {
        System.setProperty("java.awt.headless", "true");
        category(1, 107000000, "اقامتی", 1, 0, 4);
        category(11, 107010000, "هتل", 2, 1, 3);
        category(111, 107010100, "هتل پنج ستاره", 3, 11, 2);
        category(112, 107010200, "هتل سه ستاره", 3, 11, 1);
        category(12, 107020000, "مهمانسرا", 2, 1, 2);
        category(2, 111000000, "فرهنگی و تاریخی", 1, 0, 3);
        category(21, 111010000, "آثار باستانی", 2, 2, 2);
        category(22, 111020000, "جاذبه گردشگری", 2, 2, 1);
        category(3, 101000000, "خدمات شهری", 1, 0, 2);
        category(31, 101010000, "پمپ بنزین", 2, 3, 2);
        category(32, 101020000, "پمپ گاز", 2, 3, 1);
        category(4, 113000000, "تفریحی", 1, 0, 1);
        category(41, 113190000, "رستوران", 2, 4, 2);
        category(411, 113190100, "رستوران سنتی", 3, 41, 2);
        category(412, 113190200, "فست فود", 3, 41, 1);
        category(42, 113170000, "پارک", 2, 4, 1);

        City yazd = city(12867, "یزد", "یزد", "yazd", "54.3676,31.8974", "54.30,31.82,54.45,31.96");
        City mehriz = city(12868, "مهریز", "یزد", "mehriz", "54.4308,31.5833", "54.38,31.54,54.48,31.62");
        City tehran = city(20001, "تهران", "تهران", "tehran", "51.3890,35.6892", "51.20,35.55,51.60,35.83");
        city(30001, "اصفهان", "اصفهان", "", "51.6680,32.6539", "");
        for (Category c : categories) {
            yazd.layers.add(c.id);
            tehran.layers.add(c.id);
        }
        mehriz.layers.addAll(Arrays.asList(2, 21, 22, 4, 41, 42, 411, 412));

        Place p = place("101", "هتل سنتی داد", 111, 12867, "یزد", "یزد", 54.3702, 31.8953, "خیابان امام، کوچه ۱۸", "0355550101");
        p.recommended = true;
        p.fields.put(WEBSITE, "hotel101.example");
        p.fields.put(DESC, "هتلی سنتی در بافت تاریخی یزد");
        p.photos.add(addPhoto(drawPhoto(new Color(200, 120, 40))));
        p.photos.add(addPhoto(drawPhoto(new Color(40, 120, 200))));
        p = place("102", "مسجد جامع یزد", 21, 12867, "یزد", "یزد", 54.3687, 31.9016, "خیابان مسجد جامع", "");
        p.recommended = true;
        p.photos.add(addPhoto(drawPhoto(new Color(60, 160, 90))));
        place("103", "باغ دولت آباد", 22, 12867, "یزد", "یزد", 54.3540, 31.9070, "خیابان شهید رجایی", "0355550103");
        p = place("104", "رستوران سنتی ملک التجار", 411, 12867, "یزد", "یزد", 54.3712, 31.8980, "بازار خان", "0355550104");
        p.fields.put(FOOD, "سنتی");
        place("105", "پمپ بنزین امام", 31, 12867, "یزد", "یزد", 54.3620, 31.8890, "بلوار امام", "");
        place("106", "پارک آزادی یزد", 42, 12867, "یزد", "یزد", 54.3400, 31.8850, "بلوار آزادی", "");
        place("107", "مهمانسرای جهانگردی یزد", 12, 12867, "یزد", "یزد", 54.3820, 31.8860, "خیابان کاشانی", "0355550107");
        place("108", "پمپ گاز صفائیه", 32, 12867, "یزد", "یزد", 54.3560, 31.8720, "بلوار صفائیه", "");
        p = place("201", "باغ پهلوانپور", 22, 12868, "یزد", "مهریز", 54.4335, 31.5830, "مهریز، خیابان باغ", "");
        p.recommended = true;
        place("202", "قلعه مهریز", 21, 12868, "یزد", "مهریز", 54.4280, 31.5860, "مهریز، محله قلعه", "");
        place("203", "رستوران مهریز", 412, 12868, "یزد", "مهریز", 54.4300, 31.5800, "مهریز، بلوار اصلی", "");
        place("204", "پمپ بنزین مهریز", 31, 12868, "یزد", "مهریز", 54.4250, 31.5780, "مهریز، ورودی شهر", "");
        place("301", "قلعه نارین میبد", 21, 0, "یزد", "میبد", 54.0100, 32.2300, "میبد، محله بازارنو", "");
        p = place("401", "برج میلاد", 22, 20001, "تهران", "تهران", 51.3753, 35.7448, "بزرگراه شهید همت", "0215550401");
        p.recommended = true;
        place("402", "کاخ گلستان", 21, 20001, "تهران", "تهران", 51.4204, 35.6797, "میدان ۱۵ خرداد", "0215550402");
        place("403", "هتل استقلال", 112, 20001, "تهران", "تهران", 51.4130, 35.7930, "بزرگراه چمران", "0215550403");
        place("404", "پارک ملت", 42, 20001, "تهران", "تهران", 51.4100, 35.7760, "خیابان ولیعصر", "");
        place("405", "رستوران نایب", 411, 20001, "تهران", "شمیرانات", 51.4300, 35.8000, "خیابان ولیعصر", "");
        p = place("501", "میدان نقش جهان", 21, 30001, "اصفهان", "اصفهان", 51.6776, 32.6575, "میدان امام", "");
        p.recommended = true;
        place("502", "هتل عباسی", 111, 30001, "اصفهان", "اصفهان", 51.6650, 32.6490, "خیابان چهارباغ", "0315550502");

        users.add(new User("1", "علی", "رضایی", "ali@example.com", "09121234567", "secret123"));

        notice(1, "افتتاح باغ موزه", "<p>باغ موزه <b>دولت آباد</b> از امروز باز است.</p>", "2017-03-21 10:00:00");
        notice(2, "جشنواره نوروزی", "<p>برنامه های جشنواره نوروزی در میدان امیرچخماق.</p>", "2017-04-01 09:30:00");
        notice(3, "بازگشایی خیابان قیام", "<p>خیابان قیام پس از مرمت بازگشایی شد.</p>", "2017-04-10 18:00:00");
    }

    private void category(int id, int code, String name, int level, int parent, int priority) {
        categories.add(new Category(id, code, name, level, parent, priority));
    }

    private City city(int id, String name, String province, String key, String center, String extent) {
        City c = new City(id, name, province, key, center, extent);
        cities.put(id, c);
        return c;
    }

    private Place place(String gid, String name, int cat, int cityId, String province, String county, double lon, double lat, String address, String phone) {
        Place p = new Place(gid, name, cat, cityId, province, county, lon, lat);
        p.fields.put(ADDRESS, address);
        if (!phone.isEmpty()) p.fields.put(TELEPHONE, phone);
        places.add(p);
        return p;
    }

    private void notice(int id, String title, String intro, String date) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", id);
        n.put("title", title);
        n.put("introtext", intro);
        n.put("images", "{\"image_intro\":\"images/notice" + id + ".jpg\"}");
        n.put("publish_up", date);
        n.put("publish_down", "0000-00-00 00:00:00");
        notifications.add(n);
    }

    // ---------------------------------------------------------------- places

    public synchronized List<Place> places() {
        return new ArrayList<>(places);
    }

    public synchronized Place place(String gid) {
        for (Place p : places) if (p.gid.equals(gid)) return p;
        return null;
    }

    /** A new place, in the city whose centre is nearest. */
    public synchronized Place addPlace(String name, int categoryId, double lon, double lat) {
        City nearest = null;
        double best = Double.MAX_VALUE;
        for (City c : cities.values()) {
            String[] ll = c.center.split(",");
            double d = Math.hypot(Double.parseDouble(ll[0]) - lon, Double.parseDouble(ll[1]) - lat);
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        Place p = new Place(String.valueOf(nextGid++), name, categoryId, nearest.id, nearest.province, nearest.name, lon, lat);
        places.add(p);
        return p;
    }

    // ---------------------------------------------------------------- categories and fields

    public Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    public boolean hasChildren(int id) {
        for (Category c : categories) if (c.parent == id) return true;
        return false;
    }

    /** The ids from the top level down to this category. */
    public List<Integer> idChain(int id) {
        List<Integer> chain = new ArrayList<>();
        for (Category c = category(id); c != null; c = category(c.parent)) chain.add(0, c.id);
        return chain;
    }

    public List<String> codeChain(int id) {
        List<String> chain = new ArrayList<>();
        for (int i : idChain(id)) chain.add(String.valueOf(category(i).code));
        return chain;
    }

    /** The fields a place of this category has: the common ones, and the kind of food for restaurants. */
    public List<Map<String, String>> fieldsOf(int categoryId) {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(field(NAME, "نام", "نام مکان", "TEXTBOX", ""));
        list.add(field(DESC, "توضیحات", "توضیحات مکان", "TEXTAREA", ""));
        list.add(field(ADDRESS, "آدرس", "آدرس مکان", "TEXTBOX", ""));
        list.add(field(TELEPHONE, "تلفن", "شماره تلفن", "TEXTBOX", ""));
        list.add(field(WEBSITE, "وبسایت", "نشانی وبسایت", "TEXTBOX", ""));
        if (idChain(categoryId).contains(41)) {
            list.add(field(FOOD, "نوع غذا", "نوع غذا را انتخاب کنید", "COMBOBOX", "سنتی@1\r\nفست فود@2"));
        }
        return list;
    }

    private static Map<String, String> field(String id, String name, String hint, String type, String combo) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("label", name);
        m.put("lable", name);
        m.put("hint", hint);
        m.put("type", type);
        m.put("combo_value", combo);
        return m;
    }

    /** Field fid's definition (a restaurant has every field), or null. */
    private Map<String, String> fieldById(String fid) {
        for (Map<String, String> f : fieldsOf(411)) if (f.get("id").equals(fid)) return f;
        return null;
    }

    public String fieldName(String fid) {
        Map<String, String> f = fieldById(fid);
        return f == null ? fid : f.get("name");
    }

    /** The value part of the "label@value" option whose label is given, or "". */
    public String comboKey(String comboValue, String label) {
        return otherPart(comboValue, 0, label);
    }

    /** The label part of field fid's "label@value" option whose value is given, or "". */
    public String comboLabel(String fid, String key) {
        Map<String, String> f = fieldById(fid);
        return f == null ? "" : otherPart(f.get("combo_value"), 1, key);
    }

    /** Of the "label@value" option whose part at (0 the label, 1 the value) is given, the other part, or "". */
    private static String otherPart(String comboValue, int at, String given) {
        for (String option : comboValue.split("\r\n")) {
            String[] lv = option.split("@");
            if (lv.length == 2 && lv[at].equals(given)) return lv[1 - at];
        }
        return "";
    }

    // ---------------------------------------------------------------- users

    public User user(String emailOrMobile) {
        if (emailOrMobile == null) return null;
        synchronized (users) {
            for (User u : users) if (emailOrMobile.equals(u.email) || emailOrMobile.equals(u.mobile)) return u;
        }
        return null;
    }

    public User userByToken(String token) {
        if (token == null) return null;
        synchronized (users) {
            for (User u : users) if (token.equals(u.token)) return u;
        }
        return null;
    }

    public synchronized User addUser(String name, String mobile) {
        User u = new User(String.valueOf(users.size() + 1), name, "", "", mobile, "");
        users.add(u);
        return u;
    }

    // ---------------------------------------------------------------- photos

    public synchronized String addPhoto(byte[] jpeg) {
        String id = "img" + nextPhoto++;
        photos.put(id, jpeg);
        return id;
    }

    public byte[] photo(String id) {
        return id == null ? null : photos.get(id);
    }

    /** The photo scaled to 96 pixels wide. */
    public byte[] thumbnail(String id) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(photos.get(id)));
            int h = Math.max(1, image.getHeight() * 96 / image.getWidth());
            BufferedImage small = new BufferedImage(96, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(image, 0, 0, 96, h, null);
            g.dispose();
            return jpeg(small);
        } catch (IOException | RuntimeException e) {
            return photos.get(id);
        }
    }

    public byte[] notificationImage(String path) {
        for (Map<String, Object> n : notifications) {
            if (n.get("images").toString().contains(path)) return drawPhoto(new Color((30 + 60 * (Integer) n.get("id")) % 256, 90, 160));
        }
        return null;
    }

    /** A 320x240 photo: a sky colour over a ground of the given colour. */
    static byte[] drawPhoto(Color ground) {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(150, 200, 240));
        g.fillRect(0, 0, 320, 120);
        g.setColor(ground);
        g.fillRect(0, 120, 320, 120);
        g.dispose();
        return jpeg(image);
    }

    /** A plain 256-pixel map tile standing in for a tile server's: land with a street grid, or a satellite-like green. */
    static byte[] tile(boolean satellite) {
        // Every call draws the same tile, since nothing here takes a zoom or position, unlike a
        // real tile server whose tiles differ by place; the two 8-pixel bars at 124 to 132 cross
        // at each tile's centre.
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(satellite ? new Color(74, 96, 60) : new Color(242, 239, 233));
        g.fillRect(0, 0, 256, 256);
        g.setColor(satellite ? new Color(120, 110, 90) : Color.WHITE);
        g.fillRect(0, 124, 256, 8);
        g.fillRect(124, 0, 8, 256);
        g.dispose();
        if (satellite) return jpeg(image);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] jpeg(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
