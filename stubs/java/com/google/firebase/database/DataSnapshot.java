package com.google.firebase.database;

import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database's DataSnapshot: a copy of a node's value (a Map for a
 * node with children, the leaf value otherwise, null where nothing is stored).
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(node);
    }
}
