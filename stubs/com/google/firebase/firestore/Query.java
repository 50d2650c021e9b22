package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Cloud Firestore's Query (not served by any registry): reads all documents of a
 * collection of the local store in FirebaseFirestore.
 */
public class Query {

    final FirebaseFirestore firestore;
    final String path;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<QuerySnapshot> get(Source source) {
        // The source is ignored in this stub, unlike Firestore, which reads from the server or the
        // cache by it.
        return Tasks.forResult(new QuerySnapshot(firestore.readCollection(path)));
    }
}
