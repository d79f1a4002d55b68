/* Stand-in for Firestore's FieldValue (Firebase is not served): the sentinels a write applies. */
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public class FieldValue {
    final String kind;
    final List<Object> elements;
    final Number amount;

    private FieldValue(String kind, List<Object> elements, Number amount) {
        this.kind = kind;
        this.elements = elements;
        this.amount = amount;
    }

    public static FieldValue delete() {
        return new FieldValue("delete", null, null);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue("serverTimestamp", null, null);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue("arrayUnion", Arrays.asList(elements), null);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue("arrayRemove", Arrays.asList(elements), null);
    }

    public static FieldValue increment(long l) {
        return new FieldValue("increment", null, l);
    }

    public static FieldValue increment(double d) {
        return new FieldValue("increment", null, d);
    }
}
