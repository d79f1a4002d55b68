/* Stand-in for Glide's RequestManager (Glide is not served). */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class RequestManager {
    final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<>(context, model);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return new RequestBuilder<>(context, null);
    }

    /* Glide pauses the requests of this context that are under way: loads here finish at once, so none is. */
    public void pauseRequests() {
    }
}
