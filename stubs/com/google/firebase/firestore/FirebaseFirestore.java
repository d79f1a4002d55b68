/*
 * Stand-in for Cloud Firestore (Firebase is not served): a small in-memory document store, one for
 * each running application. It stores documents under their paths, answers queries and calls the
 * snapshot listeners of what a write changed, on the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseFirestore {
    private static final Map<Object, FirebaseFirestore> instances = new WeakHashMap<>();

    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        Object app = currentApplication();
        FirebaseFirestore firestore = instances.get(app);
        if (firestore == null) {
            firestore = new FirebaseFirestore();
            instances.put(app, firestore);
        }
        return firestore;
    }

    static Object currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app != null ? app : FirebaseFirestore.class;
        } catch (ReflectiveOperationException e) {
            return FirebaseFirestore.class;
        }
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, Paths.clean(path));
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, Paths.clean(path));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    public Task<Void> clearPersistence() {
        synchronized (this) {
            documents.clear();
        }
        return Tasks.forResult(null);
    }

    /* Runs the writes of one batch together, then tells the listeners of what changed. */
    Task<Void> apply(List<WriteBatch.Write> writes) {
        List<Registration> notify;
        synchronized (this) {
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (WriteBatch.Write w : writes) {
                Map<String, Object> current = staged.containsKey(w.path) ? staged.get(w.path) : documents.get(w.path);
                if (w.kind == WriteBatch.Write.UPDATE && current == null)
                    return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + w.path,
                            FirebaseFirestoreException.Code.NOT_FOUND));
                staged.put(w.path, w.applyTo(current));
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
                if (e.getValue() == null) documents.remove(e.getKey());
                else documents.put(e.getKey(), e.getValue());
            }
            notify = new ArrayList<>();
            for (Registration r : registrations)
                for (String path : staged.keySet())
                    if (r.watches(path)) {
                        notify.add(r);
                        break;
                    }
        }
        for (Registration r : notify) r.fire();
        return Tasks.forResult(null);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : Values.copyMap(data);
    }

    synchronized List<String> children(String collectionPath) {
        List<String> paths = new ArrayList<>();
        for (String path : documents.keySet())
            if (Paths.parent(path).equals(collectionPath)) paths.add(path);
        return paths;
    }

    ListenerRegistration listen(Registration r) {
        synchronized (this) {
            registrations.add(r);
        }
        r.fire();
        return () -> {
            synchronized (FirebaseFirestore.this) {
                registrations.remove(r);
                r.removed = true;
            }
        };
    }

    /* One snapshot listener: of a document (query == null) or of a query. */
    static final class Registration {
        final DocumentReference document;
        final Query query;
        final EventListener listener;
        volatile boolean removed;

        Registration(DocumentReference document, Query query, EventListener<?> listener) {
            this.document = document;
            this.query = query;
            this.listener = listener;
        }

        boolean watches(String path) {
            return document != null ? document.path.equals(path) : Paths.parent(path).equals(query.collectionPath);
        }

        @SuppressWarnings("unchecked")
        void fire() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (removed) return;
                Object snapshot = document != null ? document.snapshot() : query.run();
                listener.onEvent(snapshot, null);
            });
        }
    }
}
