/* Stand-in for Picasso's RequestCreator (Picasso is not served): shows the placeholder, then decodes a
 * local file or file/content URI on the main thread's queue and calls onSuccess; an http(s) URL or a
 * file that can't be read calls onError. */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RequestCreator {
    private final String path;
    private int placeholderId;

    RequestCreator(String path) {
        this.path = path;
    }

    public RequestCreator placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public void into(ImageView view, Callback callback) {
        if (placeholderId != 0) view.setImageResource(placeholderId);
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = null;
            Exception cause = null;
            try {
                Uri uri = path == null ? null : Uri.parse(path);
                if (uri == null || "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    throw new IOException("HTTP " + path + " can't be fetched");
                }
                if (uri.getScheme() == null) uri = Uri.fromFile(new File(path));
                try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
                    bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                cause = e;
            }
            if (bitmap == null) {
                if (callback != null) callback.onError(cause != null ? cause : new IOException("Failed to decode " + path));
            } else {
                view.setImageBitmap(bitmap);
                if (callback != null) callback.onSuccess();
            }
        });
    }
}
