package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database's ValueEventListener: told the node's value at once
 * and after each change.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
