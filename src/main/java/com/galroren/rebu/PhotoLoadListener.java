/*
 * Glide callback for one slot's photo: on success it shows the image view and hides that slot's
 * progress bar, chosen by the task's request code; on failure it shows the
 * fail_sent_check_internet toast.
 */
package com.galroren.rebu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

class PhotoLoadListener implements RequestListener<Drawable> {

    final ImageView imageView;
    final PhotoUploadTask uploadTask;

    PhotoLoadListener(PhotoUploadTask uploadTask, ImageView imageView) {
        this.uploadTask = uploadTask;
        this.imageView = imageView;
    }

    /**
     * Returning false lets Glide go on with its default failure handling for the target.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Toast.makeText(uploadTask.activity, MainActivity.styleText(MainActivity.textStyle,uploadTask.activity.getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG).show();

        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Needed for slot 1, whose view onActivityResult made invisible.
        imageView.setVisibility(View.VISIBLE);

        // The literals 9971..9976 must match the request codes in AddCarAdActivity; any other code
        // makes the view visible but hides no progress bar.
        switch(uploadTask.requestCode) {
            case 9971:
                uploadTask.activity.pbPhoto1.setVisibility(View.GONE);
                break;
            case 9972:
                uploadTask.activity.pbPhoto2.setVisibility(View.GONE);

                break;
            case 9973:
                uploadTask.activity.pbPhoto3.setVisibility(View.GONE);

                break;
            case 9974:
                uploadTask.activity.pbPhoto4.setVisibility(View.GONE);

                break;
            case 9975:
                uploadTask.activity.pbPhoto5.setVisibility(View.GONE);

                break;
            case 9976:
                uploadTask.activity.pbPhoto6.setVisibility(View.GONE);

                break;
            default:
                break;
        }

        return false;
    }
}
