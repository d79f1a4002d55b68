/* Stand-in for Glide (not served): loads local files, content/file URIs and resources into views; remote URLs fail. */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
