package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's DocumentReference (not served by any registry): a document of the
 * local store in FirebaseFirestore. set() takes the document's fields as a Map.
 */
public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.path(path + "/" + collectionPath));
    }

    /**
     * Anything but a Map throws ClassCastException here; Firestore also takes plain objects.
     */
    public Task<Void> set(Object data) {
        firestore.write(path, (Map<String, Object>) data);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.delete(path);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get(Source source) {
        return Tasks.forResult(firestore.read(path));
    }
}
