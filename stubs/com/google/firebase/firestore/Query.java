/* Stand-in for Firestore's Query (Firebase is not served): filters, order and limit run over the in-memory store. */
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Predicate<DocumentSnapshot>> filters = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private int limit = -1;
    private boolean limitToLast;
    private Object[] startAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query q = new Query(firestore, collectionPath);
        q.filters.addAll(filters);
        q.orderFields.addAll(orderFields);
        q.orderDirections.addAll(orderDirections);
        q.limit = limit;
        q.limitToLast = limitToLast;
        q.startAfter = startAfter;
        return q;
    }

    private Query where(Predicate<DocumentSnapshot> p) {
        Query q = copy();
        q.filters.add(p);
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Object v = Values.encode(value);
        return where(d -> d.contains(field) && compare(d.get(field), v) == 0);
    }

    public Query whereNotEqualTo(String field, Object value) {
        Object v = Values.encode(value);
        return where(d -> d.contains(field) && compare(d.get(field), v) != 0);
    }

    public Query whereGreaterThan(String field, Object value) {
        Object v = Values.encode(value);
        return where(d -> d.get(field) != null && sameKind(d.get(field), v) && compare(d.get(field), v) > 0);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        Object v = Values.encode(value);
        return where(d -> d.get(field) != null && sameKind(d.get(field), v) && compare(d.get(field), v) >= 0);
    }

    public Query whereLessThan(String field, Object value) {
        Object v = Values.encode(value);
        return where(d -> d.get(field) != null && sameKind(d.get(field), v) && compare(d.get(field), v) < 0);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        Object v = Values.encode(value);
        return where(d -> d.get(field) != null && sameKind(d.get(field), v) && compare(d.get(field), v) <= 0);
    }

    public Query whereArrayContains(String field, Object value) {
        Object v = Values.encode(value);
        return where(d -> d.get(field) instanceof List && ((List<?>) d.get(field)).contains(v));
    }

    public Query whereIn(String field, List<? extends Object> values) {
        Object v = Values.encode(values);
        return where(d -> d.contains(field) && ((List<?>) v).contains(d.get(field)));
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDirections.add(direction);
        return q;
    }

    public Query limit(long n) {
        Query q = copy();
        q.limit = (int) n;
        q.limitToLast = false;
        return q;
    }

    public Query limitToLast(long n) {
        Query q = copy();
        q.limit = (int) n;
        q.limitToLast = true;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Object[] values = new Object[orderFields.size()];
        for (int i = 0; i < values.length; i++) values[i] = snapshot.get(orderFields.get(i));
        Query q = copy();
        q.startAfter = values;
        return q;
    }

    public Query startAfter(Object... fieldValues) {
        Query q = copy();
        q.startAfter = fieldValues;
        return q;
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> docs = new ArrayList<>();
        for (String path : firestore.children(collectionPath)) {
            DocumentSnapshot d = new DocumentSnapshot(new DocumentReference(firestore, path), firestore.read(path));
            boolean keep = d.exists();
            for (Predicate<DocumentSnapshot> f : filters) keep = keep && f.test(d);
            for (String field : orderFields) keep = keep && d.contains(field);
            if (keep) docs.add(d);
        }
        Collections.sort(docs, (a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int c = compare(a.get(orderFields.get(i)), b.get(orderFields.get(i)));
                if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
            return a.getId().compareTo(b.getId());
        });
        if (startAfter != null) {
            List<DocumentSnapshot> after = new ArrayList<>();
            for (DocumentSnapshot d : docs) {
                int c = 0;
                for (int i = 0; i < startAfter.length && i < orderFields.size() && c == 0; i++) {
                    c = compare(d.get(orderFields.get(i)), Values.encode(startAfter[i]));
                    if (orderDirections.get(i) == Direction.DESCENDING) c = -c;
                }
                if (c > 0) after.add(d);
            }
            docs = after;
        }
        if (limit >= 0 && docs.size() > limit)
            docs = limitToLast ? docs.subList(docs.size() - limit, docs.size()) : docs.subList(0, limit);
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot d : docs) result.add(new QueryDocumentSnapshot(d.getReference(), d.data));
        return new QuerySnapshot(this, result);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public Task<QuerySnapshot> get(Source source) {
        return get();
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(new FirebaseFirestore.Registration(null, this, listener));
    }

    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(listener);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 6;
        if (v instanceof Map) return 7;
        return 5;
    }

    private static boolean sameKind(Object a, Object b) {
        return rank(a) == rank(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
