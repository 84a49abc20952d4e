// Stand-in for Firebase Realtime Database (com.google.firebase.database), which needs Google's servers:
// a working in-memory JSON tree, one per running application. Writes apply at once; value listeners
// hear every change below their path on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Children sort as Firebase orders keys: integer keys numerically first, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    static final Gson GSON = new Gson();

    private final Object app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    /** The whole tree: nested TreeMaps, never changed in place (a write copies the maps along its path). */
    private Object root;

    private FirebaseDatabase(Object app) {
        this.app = app;
        TreeMap<String, Object> info = new TreeMap<>(KEY_ORDER);
        // Here .info/connected stays true; in Firebase it is false until the client connects and
        // turns false again when the connection drops.
        info.put("connected", true); // the in-memory tree is always reachable
        TreeMap<String, Object> top = new TreeMap<>(KEY_ORDER);
        top.put(".info", info);
        root = top;
    }

    /** One database per running application (a new test application starts with an empty tree). */
    public static synchronized FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here, unlike Firebase's getInstance, which throws when the
        // default FirebaseApp is not initialized; this one ties the tree to the current Android
        // Application, found by reflection, or to null.
        Object app = currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseDatabase(app);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path, true));
    }

    // ---- the tree ----

    static final class Registration {
        final String path;
        final ValueEventListener listener;
        Object last;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String seg : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(seg);
        }
        return node;
    }

    /** Applies path -> node writes together, then tells each listener whose data changed. */
    synchronized void write(Map<String, Object> updates) {
        for (Map.Entry<String, Object> e : updates.entrySet()) {
            root = put(root, segments(e.getKey()), 0, e.getValue());
        }
        for (Registration r : registrations) {
            for (String written : updates.keySet()) {
                if (related(written, r.path)) {
                    Object now = read(r.path);
                    if (!Objects.equals(now, r.last)) {
                        r.last = now;
                        deliver(r, now, false);
                    }
                    break;
                }
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        Registration r = new Registration(path, listener);
        r.last = read(path);
        if (!once) registrations.add(r);
        deliver(r, r.last, once);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) registrations.remove(i);
        }
    }

    private void deliver(Registration r, Object node, boolean once) {
        main.post(() -> {
            synchronized (this) {
                if (!once && !registrations.contains(r)) return; // removed before the event arrived
            }
            r.listener.onDataChange(new DataSnapshot(new DatabaseReference(this, r.path), node));
        });
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> copy = node instanceof SortedMap
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        Object child = put(copy.get(segs[i]), segs, i + 1, value);
        if (child == null) copy.remove(segs[i]); else copy.put(segs[i], child);
        return copy.isEmpty() ? null : copy;
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    // ---- paths ----

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String join(String parent, String child) {
        return parent.isEmpty() ? child : child.isEmpty() ? parent : parent + "/" + child;
    }

    /** Drops empty segments and refuses the characters Firebase forbids in keys. */
    static String normalize(String path, boolean fromRoot) {
        StringBuilder out = new StringBuilder();
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            boolean info = fromRoot && out.length() == 0 && seg.equals(".info");
            if (!info) checkKey(seg, path);
            if (out.length() > 0) out.append('/');
            out.append(seg);
        }
        return out.toString();
    }

    static void checkKey(String key, String where) {
        for (char c : key.toCharArray()) {
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32 || c == 127) {
                throw new DatabaseException("Invalid Firebase Database path: " + where
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }

    private static Long intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    // ---- values ----

    /**
     * Turns what the app writes into a tree node: maps (TreeMaps with checked keys), lists (index keys),
     * Long for whole numbers, Double, String, Boolean; null and empty maps mean "nothing here";
     * ServerValue.TIMESTAMP becomes the current time; any other object goes through its fields (Gson).
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (n instanceof Double || n instanceof Float || n instanceof java.math.BigDecimal) {
                double d = n.doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
            }
            if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
            return toNode(fromJson(new JsonPrimitive(n)));
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // Uses this device's clock; Firebase fills in the server's time when the write reaches
            // the server.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return System.currentTimeMillis();
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = String.valueOf(e.getKey());
                checkKey(key, key);
                Object child = toNode(e.getValue());
                if (child != null) node.put(key, child);
            }
            return node.isEmpty() ? null : node;
        }
        // Firebase refuses Java arrays when writing and allows only Lists; here an Object[] is
        // stored like a List, keyed by index.
        if (value instanceof Collection || value instanceof Object[]) {
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value;
            Map<String, Object> byIndex = new LinkedHashMap<>();
            for (int i = 0; i < items.length; i++) byIndex.put(String.valueOf(i), items[i]);
            return toNode(byIndex);
        }
        if (value instanceof JsonElement) return toNode(fromJson((JsonElement) value));
        try {
            // Gson reads every non-transient field, private ones too, and ignores Firebase's
            // @Exclude and @PropertyName; Firebase maps objects through public getters and public
            // fields.
            return toNode(fromJson(GSON.toJsonTree(value)));
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert " + value.getClass().getName() + ": " + e.getMessage());
        }
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) map.put(e.getKey(), fromJson(e.getValue()));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(fromJson(e));
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String num = p.getAsNumber().toString();
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException e) {
            return Double.parseDouble(num);
        }
    }

    /** A node as the app reads it: HashMap, or ArrayList where the keys are mostly 0..n, or the leaf. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        long max = -1;
        boolean array = true;
        for (Object k : map.keySet()) {
            Long i = intKey((String) k);
            if (i == null || i < 0) { array = false; break; }
            max = Math.max(max, i);
        }
        if (array && max < 2L * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toJava(map.get(String.valueOf(i))));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toJava(e.getValue()));
        return out;
    }

    static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
