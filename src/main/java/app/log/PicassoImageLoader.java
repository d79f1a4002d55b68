package app.log;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.q_2;
import com.galroren.rebu.R;

/**
 * Bound to one URL at construction, and a and b issue the same request for it.
 */
public class PicassoImageLoader implements mb.a_2 {

    private String url;

    public PicassoImageLoader(String url){

        this.url = url;
    }

    @Override
    public void a(Context context, ImageView imageView, final mb.a_2.a_3 imageLoaderCallback) {
        q_2.g()
                .j(url)
                .e(R.drawable.placeholder_image)
                .d(imageView, new CallbackAdapter(imageLoaderCallback));
    }

    @Override
    public void b(Context context, ImageView imageView, final mb.a_2.a_3 imageLoaderCallback) {
        q_2.g()
                .j(url)
                .e(R.drawable.placeholder_image)
                .d(imageView, new CallbackAdapter(imageLoaderCallback));
    }

    private static class CallbackAdapter implements oa.b_2 {
        private final mb.a_2.a_3 callback;

        public CallbackAdapter(mb.a_2.a_3 callback) {
            this.callback = callback;
        }

        @Override
        public void a() {
            callback.a();
        }

        /**
         * Only success reaches the caller's callback. On failure it is never called, so callers
         * must not wait for it.
         */
        @Override
        public void b(Exception e) {
            // Ignore.
        }
    }

}
