/* Stand-in for Glide's RequestBuilder (Glide is not served): loads local files, file/content URIs,
 * http(s) URLs and drawable resources on the main thread's queue; a load that fails is reported. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class RequestBuilder<T> extends BaseRequestOptions<RequestBuilder<T>> {
    private final Context context;
    private Object model;
    private RequestListener<T> listener;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> apply(BaseRequestOptions<?> options) {
        if (options.placeholderId != 0) placeholderId = options.placeholderId;
        if (options.errorId != 0) errorId = options.errorId;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Target<T> into(ImageView view) {
        Target<T> target = new Target<T>() {};
        if (placeholderId != 0) view.setImageResource(placeholderId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Drawable drawable = null;
            Exception cause = null;
            try {
                drawable = decode();
            } catch (Exception e) {
                cause = e;
            }
            if (drawable == null) {
                GlideException e = new GlideException("Failed to load " + model, cause);
                if ((listener == null || !listener.onLoadFailed(e, model, target, true)) && errorId != 0) {
                    view.setImageResource(errorId);
                }
            } else if (listener == null || !listener.onResourceReady((T) drawable, model, target, DataSource.LOCAL, true)) {
                view.setImageDrawable(drawable);
            }
        });
        return target;
    }

    // Loads into a custom target: its onResourceReady gets the drawable, its onLoadFailed the failure.
    @SuppressWarnings("unchecked")
    public <Y extends Target<T>> Y into(Y target) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Drawable drawable = null;
            Exception cause = null;
            try {
                drawable = decode();
            } catch (Exception e) {
                cause = e;
            }
            CustomTarget<T> custom = target instanceof CustomTarget ? (CustomTarget<T>) target : null;
            if (drawable == null) {
                GlideException e = new GlideException("Failed to load " + model, cause);
                if ((listener == null || !listener.onLoadFailed(e, model, target, true)) && custom != null) {
                    custom.onLoadFailed(errorId != 0 ? context.getDrawable(errorId) : null);
                }
            } else if ((listener == null || !listener.onResourceReady((T) drawable, model, target, DataSource.LOCAL, true)) && custom != null) {
                custom.onResourceReady((T) drawable, null);
            }
        });
        return target;
    }

    private Drawable decode() throws Exception {
        if (model instanceof Integer) return context.getDrawable((Integer) model);
        if (model instanceof Drawable) return (Drawable) model;
        Uri uri = model instanceof Uri ? (Uri) model : model instanceof File ? Uri.fromFile((File) model)
                : model == null ? null : Uri.parse(model.toString());
        if (uri == null) return null;
        if (uri.getScheme() == null) uri = Uri.fromFile(new File(model.toString()));
        boolean remote = uri.getScheme().matches("https?");
        try (InputStream in = remote ? new URL(uri.toString()).openStream() : context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        }
    }
}
