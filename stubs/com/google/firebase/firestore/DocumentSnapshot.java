package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's DocumentSnapshot (not served by any registry): a copy of one
 * document of the local store; getData() is null when the document does not exist.
 */
public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }
}
