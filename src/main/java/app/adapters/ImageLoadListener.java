/*
 * Glide request listener that starts an ImageSaveTask once an image has loaded, so that the image
 * is written to the adapter's cache file for cacheKey. Both callbacks return false, which lets
 * Glide go on and deliver the image, or the failure, to its target as usual.
 */
package app.adapters;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

class ImageLoadListener implements RequestListener<Drawable> {

    final SocialChatAdapter adapter;
    final String cacheKey;

    ImageLoadListener(SocialChatAdapter adapter, String cacheKey) {
        this.adapter = adapter;
        this.cacheKey = cacheKey;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                     DataSource dataSource, boolean isFirstResource) {
        new ImageSaveTask(this, resource).execute();
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                     Target<Drawable> target, boolean isFirstResource) {
        return false;
    }
}
