package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore, not
 * served by any registry; its server can't be had). A small working replacement: documents and
 * collections are kept in memory on this machine for the life of the process, starting from the
 * seed data in FirestoreSeed. Reads and writes answer through real play-services Tasks.
 * Numbers are kept as Firestore keeps them: whole numbers as Long, fractions as Double.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Document path ("collection/document/collection/document") to the document's fields. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
        FirestoreSeed.load(this);
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, path(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, path(documentPath));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    synchronized void write(String documentPath, Map<String, Object> data) {
        documents.put(documentPath, (Map<String, Object>) copy(data));
    }

    synchronized void delete(String documentPath) {
        documents.remove(documentPath);
    }

    synchronized DocumentSnapshot read(String documentPath) {
        Map<String, Object> data = documents.get(documentPath);
        return new DocumentSnapshot(id(documentPath), data == null ? null : (Map<String, Object>) copy(data));
    }

    /** The documents directly in a collection, in document id order. */
    synchronized List<QueryDocumentSnapshot> readCollection(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            String documentPath = entry.getKey();
            if (!documentPath.startsWith(prefix)) {
                break;
            }
            if (documentPath.indexOf('/', prefix.length()) < 0) {
                result.add(new QueryDocumentSnapshot(id(documentPath), (Map<String, Object>) copy(entry.getValue())));
            }
        }
        return result;
    }

    /** "/a//b/" -> "a/b" */
    static String path(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(segment);
            }
        }
        return result.toString();
    }

    private static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A deep copy of a value, with numbers stored the way Firestore stores them. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            ArrayList<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(copy(item));
            }
            return result;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        // Other types are stored as given; Firestore rejects types it cannot store.
        return value;
    }
}
