/*
 * Background task that turns a loaded drawable into a bitmap and writes it as WEBP to the cache
 * file the adapter gives for the listener's key. AsyncTask runs the work off the main thread, and
 * the task returns no result.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageSaveTask extends AsyncTask<Void, Void, Void> {

    final ImageLoadListener listener;
    final Drawable drawable;

    ImageSaveTask(ImageLoadListener listener, Drawable drawable) {
        this.listener = listener;
        this.drawable = drawable;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The conversion uses AlertVideoAdapter's static helper.
        Bitmap bitmap = AlertVideoAdapter.toBitmap(drawable);

        File cacheFile;
        FileOutputStream outStream;
        try {
            cacheFile = listener.adapter.getAlertCacheFile(listener.cacheKey);
            // A path that cannot be opened for writing throws FileNotFoundException here, and the
            // task ends without writing anything.
            outStream = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 1, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Flush and close stream
        try {
            // If flushing or closing fails, the catch below deletes the file only when it is still
            // empty, so a partly written file is kept.
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            // Remove the cache file if nothing was written to it
            if (cacheFile != null && cacheFile.exists()) {
                if (cacheFile.length() == 0) {
                    cacheFile.delete();
                }
            }
            e.printStackTrace();

            return null;
        }

        return null;
    }
}
