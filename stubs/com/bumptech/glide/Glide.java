/* Stand-in for Glide (not served): loads local files, content/file URIs, http(s) URLs and resources into views. */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
