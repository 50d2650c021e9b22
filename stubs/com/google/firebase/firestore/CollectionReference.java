package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's CollectionReference (not served by any registry): a collection of
 * the local store in FirebaseFirestore.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.path(path + "/" + documentPath));
    }
}
