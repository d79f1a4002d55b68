/*
 * Glide request listener that, once a drawable has loaded, turns it into a bitmap through the
 * owning RouteAlertActivity and writes it as a WEBP file at the path that activity's cacheFile
 * returns for the given file name. Both callbacks return false, so Glide still hands the resource
 * or the failure to its target as usual, and the file write has no effect on what is displayed.
 */
package com.galroren.rebu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.log.DebugLog;

import strings.StringDecoder;

class ImageLoadListener implements RequestListener<Drawable> {
    final RouteAlertActivity activity;
    final String fileName;
    ImageLoadListener(RouteAlertActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide and the target; nothing is written to
        // the cache on failure.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = activity.drawableToBitmap(resource);
        DebugLog.log(StringDecoder.decode(-672546183261774L), StringDecoder.decode(-672602017836622L) + bitmap.getByteCount());
        File file = null;
        try {
            // A FileNotFoundException from opening the stream skips the write entirely and is only
            // printed.
            file = activity.cacheFile(fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 1 keeps the cached file small at the cost of image fidelity; the stream is
            // flushed and closed only after compress has written everything.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 1, fos);
            try {
                fos.flush();
                fos.close();
                DebugLog.log(StringDecoder.decode(-672765226593870L), StringDecoder.decode(-672821061168718L));
            } catch (IOException e) {
                // drop an empty file left behind by a failed write
                if (file != null && file.exists() && file.length() == 0) {
                    // Only a zero-length file is removed, so a partly written file from a late
                    // close failure stays on disk.
                    file.delete();
                }
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
