/*
 * Loads one image URL into an ImageView with Picasso for a scroll gallery, using the same request
 * for full media and thumbnails and showing a placeholder drawable until the image arrives. A
 * small adapter turns Picasso's callback into the gallery's success callback.
 */
package app.log;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;
import com.galroren.rebu.R;

public class PicassoImageLoader implements MediaLoader {

    private String url;

    public PicassoImageLoader(String url){

        this.url = url;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, final MediaLoader.SuccessCallback imageLoaderCallback) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.placeholder_image)
                .into(imageView, new CallbackAdapter(imageLoaderCallback));
    }

    /**
     * Identical to loadMedia; no smaller image is requested for thumbnails.
     */
    @Override
    public void loadThumbnail(Context context, ImageView imageView, final MediaLoader.SuccessCallback imageLoaderCallback) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.placeholder_image)
                .into(imageView, new CallbackAdapter(imageLoaderCallback));
    }

    private static class CallbackAdapter implements Callback {
        private final MediaLoader.SuccessCallback callback;

        public CallbackAdapter(MediaLoader.SuccessCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            callback.onSuccess();
        }

        /**
         * Only success is forwarded, so after a failed load the gallery callback is never called.
         */
        @Override
        public void onError(Exception e) {
            // Ignore.
        }
    }

}
