package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database (Firebase's servers can't be had here): one
 * in-memory tree for the whole process, shared by every reference, as the one online database is
 * shared by the passenger's and the driver's apps. Writes change the tree at once; value listeners
 * hear of each change at, above or below their path on the main thread, as the SDK delivers them.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Sets each path's node to its value (null or empty removes it), then tells each listener once. */
    @SuppressWarnings("unchecked")
    synchronized void write(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> keys = keys(e.getKey());
            Map<String, Object> node = root;
            for (int i = 0; i < keys.size() - 1; i++) {
                Object next = node.get(keys.get(i));
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(keys.get(i), next);
                }
                node = (Map<String, Object>) next;
            }
            Object stored = copy(e.getValue());
            if (stored == null || (stored instanceof Map && ((Map<?, ?>) stored).isEmpty())) {
                node.remove(keys.get(keys.size() - 1));
            } else {
                node.put(keys.get(keys.size() - 1), stored);
            }
        }
        for (Object[] listener : listeners) {
            String at = (String) listener[0];
            for (String path : update.keySet()) {
                String changed = String.join("/", keys(path));
                if (at.isEmpty() || at.equals(changed) || at.startsWith(changed + "/") || changed.startsWith(at + "/")) {
                    deliver(at, (ValueEventListener) listener[1]);
                    break;
                }
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        deliver(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(l -> l[0].equals(path) && l[1] == listener);
    }

    private void deliver(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(read(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /** Values are kept as the SDK keeps them: nodes as maps of children, leaves as they were set. */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map;
        }
        return value;
    }
}
