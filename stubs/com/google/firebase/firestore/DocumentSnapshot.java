/* Stand-in for Firestore's DocumentSnapshot (Firebase is not served): a document's fields as read. */
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }

    public Map<String, Object> getData() {
        return data == null ? null : Values.copyMap(data);
    }

    public boolean contains(String field) {
        if (data == null) return false;
        Object at = data;
        for (String part : field.split("\\.")) {
            if (!(at instanceof Map) || !((Map<?, ?>) at).containsKey(part)) return false;
            at = ((Map<?, ?>) at).get(part);
        }
        return true;
    }

    public Object get(String field) {
        if (data == null) return null;
        Object at = data;
        for (String part : field.split("\\.")) {
            if (!(at instanceof Map)) return null;
            at = ((Map<?, ?>) at).get(part);
        }
        return at;
    }

    public <T> T get(String field, Class<T> type) {
        return type.cast(Values.decode(get(field), type));
    }

    public String getString(String field) {
        return (String) cast(field, String.class);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) cast(field, Boolean.class);
    }

    public Long getLong(String field) {
        Number n = (Number) cast(field, Number.class);
        return n == null ? null : n.longValue();
    }

    public Double getDouble(String field) {
        Number n = (Number) cast(field, Number.class);
        return n == null ? null : n.doubleValue();
    }

    public Date getDate(String field) {
        return (Date) cast(field, Date.class);
    }

    private Object cast(String field, Class<?> type) {
        Object v = get(field);
        if (v != null && !type.isInstance(v))
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        return v;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Values.toObject(Values.copyMap(data), valueType);
    }
}
