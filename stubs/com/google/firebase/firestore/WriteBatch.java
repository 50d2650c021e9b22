package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's WriteBatch (not served by any registry): writes collected with
 * set() reach the local store together on commit().
 */
public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<DocumentReference> references = new ArrayList<>();
    private final List<Map<String, Object>> values = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        references.add(documentRef);
        values.add((Map<String, Object>) FirebaseFirestore.copy(data));
        return this;
    }

    /**
     * Here a batch can be committed again and finishes at once; Firestore's throws when reused and
     * completes after the server answers.
     */
    public Task<Void> commit() {
        synchronized (firestore) {
            for (int i = 0; i < references.size(); i++) {
                firestore.write(references.get(i).path, values.get(i));
            }
        }
        return Tasks.forResult(null);
    }
}
