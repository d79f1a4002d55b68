/* Part of the Firestore stand-in: document and collection paths. */
package com.google.firebase.firestore;

final class Paths {
    private Paths() {
    }

    static String clean(String path) {
        if (path == null) throw new NullPointerException("Provided path must not be null.");
        String p = path.replaceAll("^/+|/+$", "");
        if (p.isEmpty() || p.contains("//")) throw new IllegalArgumentException("Invalid path (" + path + ").");
        return p;
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
