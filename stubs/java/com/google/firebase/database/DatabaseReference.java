package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database's DatabaseReference: a path in the stand-in's tree.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = String.join("/", FirebaseDatabase.keys(path));
    }

    /**
     * No key check; the SDK rejects paths containing . # $ [ or ].
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /**
     * Writes at once and returns a completed task; the SDK's completes when the server confirms.
     */
    public Task<Void> setValue(Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put(path, value);
        database.write(update);
        return Tasks.forResult(null);
    }

    /** Each key is a path below this one whose node is replaced by the value, all at once. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String, Object> paths = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.put(path + "/" + e.getKey(), e.getValue());
        }
        database.write(paths);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
