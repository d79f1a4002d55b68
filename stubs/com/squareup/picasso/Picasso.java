/* Stand-in for Picasso (not served): loads local files and file/content URIs into views; remote URLs fail. */
package com.squareup.picasso;

public class Picasso {
    private static final Picasso instance = new Picasso();

    public static Picasso get() {
        return instance;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(path);
    }
}
