/*
 * A Glide listener that turns a loaded thumbnail into a bitmap with AlertVideoAdapter.toBitmap. It
 * writes that bitmap as WEBP into the adapter's cache file named cacheName, so later binds load it
 * from disk instead of the network.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

import app.log.DebugLog;

class ThumbnailListener implements RequestListener<Drawable> {

    final String cacheName;
    final AlertVideoAdapter adapter;

    ThumbnailListener(AlertVideoAdapter myAdapter, String cacheName) {
        this.adapter = myAdapter;
        this.cacheName = cacheName;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide handle the failure as usual. Nothing is written, so the next
        // bind downloads again.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        //save thumbnail
        Bitmap bitmap = AlertVideoAdapter.toBitmap(resource);
        DebugLog.log("FIRESTORE174", "onResourceReady bitmap.getByteCount: " + bitmap.getByteCount());
        File mediaFile = null;
        try {
            // getThumbnailFile creates the file if needed. FileOutputStream truncates an existing
            // one before writing.
            mediaFile = adapter.getThumbnailFile(cacheName);
            FileOutputStream stream = new FileOutputStream(mediaFile);
            // Quality 1 gives up almost all image quality for a very small file.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 1, stream);
            try {
                stream.flush();
                stream.close();
                DebugLog.log("FIRESTORE174", "DONE download n save thumb");
            } catch (IOException e) {
                // A file left empty is removed, matching the adapter's rule that only non-empty
                // files count as cached.
                if (mediaFile != null && mediaFile.exists() && mediaFile.length() == 0L)
                    mediaFile.delete();
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Returning false lets Glide still put the image into the ImageView after it is saved.
        return false;
    }
}
