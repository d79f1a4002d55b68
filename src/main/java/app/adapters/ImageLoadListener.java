package app.adapters;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import l0.e_2;
import m0.h_2;
import u.a_2;

/**
 * Saves each delivered drawable to the adapter's cache under cacheKey.
 */
class ImageLoadListener implements e_2<Drawable> {

    final SocialChatAdapter adapter;
    final String cacheKey;

    ImageLoadListener(SocialChatAdapter adapter, String cacheKey) {
        this.adapter = adapter;
        this.cacheKey = cacheKey;
    }

    @Override
    public boolean b(Drawable resource, Object model, h_2<Drawable> target,
                     a_2 dataSource, boolean isFirstResource) {
        // The save runs on an AsyncTask. The method reports false either way.
        new ImageSaveTask(this, resource).execute();
        return false;
    }

    /**
     * On a load failure nothing is saved.
     */
    @Override
    public boolean a(@Nullable GlideException e, Object model,
                     h_2<Drawable> target, boolean isFirstResource) {
        return false;
    }
}
