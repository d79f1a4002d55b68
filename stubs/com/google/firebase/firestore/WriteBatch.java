/* Stand-in for Firestore's WriteBatch (Firebase is not served): writes kept until commit, then applied together. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference ref, Object data) {
        writes.add(new Write(Write.SET, ref.path, Values.encodeDocument(data)));
        return this;
    }

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        writes.add(new Write(Write.MERGE, ref.path, Values.encodeDocument(data)));
        return this;
    }

    public WriteBatch update(DocumentReference ref, Map<String, Object> data) {
        writes.add(new Write(Write.UPDATE, ref.path, Values.encodeDocument(data)));
        return this;
    }

    public WriteBatch update(DocumentReference ref, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(new Write(Write.UPDATE, ref.path, Write.pairs(field, value, moreFieldsAndValues)));
        return this;
    }

    public WriteBatch delete(DocumentReference ref) {
        writes.add(new Write(Write.DELETE, ref.path, null));
        return this;
    }

    public Task<Void> commit() {
        return firestore.apply(new ArrayList<>(writes));
    }

    /* One write to one document. */
    static final class Write {
        static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;
        final int kind;
        final String path;
        final Map<String, Object> data;

        Write(int kind, String path, Map<String, Object> data) {
            this.kind = kind;
            this.path = path;
            this.data = data;
        }

        static Map<String, Object> pairs(String field, Object value, Object... more) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(field, Values.encode(value));
            for (int i = 0; i + 1 < more.length; i += 2) map.put((String) more[i], Values.encode(more[i + 1]));
            return map;
        }

        /* The document after this write, from the one before it (null: none). */
        Map<String, Object> applyTo(Map<String, Object> current) {
            if (kind == DELETE) return null;
            Map<String, Object> doc = kind == SET || current == null ? new LinkedHashMap<>() : Values.copyMap(current);
            if (kind == UPDATE) {
                for (Map.Entry<String, Object> e : data.entrySet()) put(doc, e.getKey().split("\\."), 0, e.getValue());
            } else {
                merge(doc, data);
            }
            return doc;
        }

        @SuppressWarnings("unchecked")
        private static void merge(Map<String, Object> into, Map<String, Object> from) {
            for (Map.Entry<String, Object> e : from.entrySet()) {
                Object v = e.getValue();
                if (v instanceof Map && into.get(e.getKey()) instanceof Map)
                    merge((Map<String, Object>) into.get(e.getKey()), (Map<String, Object>) v);
                else if (v instanceof Map)
                    into.put(e.getKey(), resolveAll((Map<String, Object>) v));
                else
                    put(into, new String[]{e.getKey()}, 0, v);
            }
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> resolveAll(Map<String, Object> map) {
            Map<String, Object> out = new LinkedHashMap<>();
            merge(out, map);
            return out;
        }

        @SuppressWarnings("unchecked")
        private static void put(Map<String, Object> doc, String[] path, int i, Object value) {
            String key = path[i];
            if (i < path.length - 1) {
                Object child = doc.get(key);
                if (!(child instanceof Map)) {
                    if (value instanceof FieldValue && "delete".equals(((FieldValue) value).kind)) return;
                    child = new LinkedHashMap<String, Object>();
                    doc.put(key, child);
                }
                put((Map<String, Object>) child, path, i + 1, value);
                return;
            }
            if (value instanceof Map) {
                doc.put(key, resolveAll((Map<String, Object>) value));
                return;
            }
            if (!(value instanceof FieldValue)) {
                doc.put(key, value);
                return;
            }
            FieldValue fv = (FieldValue) value;
            Object old = doc.get(key);
            switch (fv.kind) {
                case "delete":
                    doc.remove(key);
                    break;
                case "serverTimestamp":
                    doc.put(key, new Date());
                    break;
                case "arrayUnion": {
                    List<Object> list = old instanceof List ? new ArrayList<>((List<Object>) old) : new ArrayList<>();
                    for (Object o : fv.elements) {
                        Object enc = Values.encode(o);
                        if (!list.contains(enc)) list.add(enc);
                    }
                    doc.put(key, list);
                    break;
                }
                case "arrayRemove": {
                    List<Object> list = old instanceof List ? new ArrayList<>((List<Object>) old) : new ArrayList<>();
                    for (Object o : fv.elements) list.removeIf(x -> x.equals(Values.encode(o)));
                    doc.put(key, list);
                    break;
                }
                default: {
                    if (old instanceof Long && fv.amount instanceof Long) doc.put(key, (Long) old + (Long) fv.amount);
                    else if (old instanceof Number) doc.put(key, ((Number) old).doubleValue() + fv.amount.doubleValue());
                    else doc.put(key, fv.amount);
                }
            }
        }
    }
}
