package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Cloud Firestore's QuerySnapshot (not served by any registry): the documents a query
 * of the local store found.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
