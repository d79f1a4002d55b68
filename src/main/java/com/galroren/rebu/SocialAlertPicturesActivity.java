/*
 * Shows one picture full screen from an intent. A boolean extra picks the source. When it is true,
 * a string extra is loaded by Glide straight into the image view. Otherwise a string extra names a
 * file under a fixed Firebase Storage path, whose download URL is fetched first and then loaded
 * the same way. Both Glide loads hide the progress bar whether they succeed or fail. The activity
 * finishes when the name is missing, when it equals a fixed value, or when the URL lookup fails.
 */
package com.galroren.rebu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.nio.charset.StandardCharsets;

import strings.StringDecoder;

public class SocialAlertPicturesActivity extends AppCompatActivity {

    /**
     * Stays visible until a Glide request finishes either way, since both listeners hide it.
     */
    ProgressBar loadingBar;
    ImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_alert_pictures);

        pictureView = findViewById(R.id.ivPic);
        loadingBar = findViewById(R.id.pbLoading);

        final Intent intent = getIntent();

        // getBooleanExtra defaults to false, so an intent without this extra takes the
        // storage-reference branch.
        if (intent.getBooleanExtra(StringDecoder.decode(-141185714302542L), false)) {
            // The extra holds a url that is loaded directly
            String pictureUrl = intent.getStringExtra(StringDecoder.decode(-141215779073614L));

            Glide.with(getApplicationContext())
                    .load(pictureUrl)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            // Hides the spinner on failure as well, so it never stays visible
                            // after a broken load.
                            loadingBar.setVisibility(View.GONE);
                            return false; // Informs glide that we haven't handled, it use default handler
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {

                            loadingBar.setVisibility(View.GONE);
                            return false; // Informs glide that we haven't handled, it use default handler
                        }
                    }).into(pictureView);
        } else {
            // Get the picture from picture reference
            String pictureReference = intent.getStringExtra(StringDecoder.decode(-141232958942798L));

            // A null extra, or one equal to this fixed value, means there is nothing to fetch, so
            // the screen closes before any storage call.
            if (pictureReference == null || pictureReference.equals(StringDecoder.decode(-141250138811982L))) {
                // need to finish here as there isn't a picture worth seeing
                finish();
            } else {
                // There is a picture, Get the storage reference
                FirebaseStorage storage = FirebaseStorage.getInstance(new String(Base64.decode(MainActivity.sDbUrl(), Base64.URL_SAFE), StandardCharsets.UTF_8));
                // The storage instance is built from MainActivity.sDbUrl(), decoded as URL-safe
                // Base64 into UTF-8. The picture is then resolved as a child of this fixed
                // directory path.
                String storagePath = StringDecoder.decode(-141254433779278L);
                StorageReference picturesDirectory = storage.getReference(storagePath);
                // child() only appends the extra's value as a path segment under the directory. No
                // network request happens until getDownloadUrl.
                StorageReference picture = picturesDirectory.child(pictureReference);

                // Get the download url for the picture
                Task<Uri> downloadUrl = picture.getDownloadUrl();
                // The task listeners run on the main thread, so the nested Glide load and finish()
                // happen there, and Glide starts only after the URL resolves.
                downloadUrl.addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Load the url in the image view

                        Glide.with(getApplicationContext())
                                .load(uri.toString())
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                Target<Drawable> target, boolean isFirstResource) {
                                        // Handles the result the same way as the direct-URL
                                        // branch: the spinner goes away whether the load fails or
                                        // succeeds.
                                        loadingBar.setVisibility(View.GONE);
                                        return false; // Informs glide that we haven't handled, it use default handler
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                   Target<Drawable> target, DataSource dataSource,
                                                                   boolean isFirstResource) {

                                        loadingBar.setVisibility(View.GONE);
                                        return false; // Informs glide that we haven't handled, it use default handler
                                    }
                                }).into(pictureView);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // If the download URL cannot be obtained, for example because the file
                        // does not exist or access is denied, the activity closes instead of
                        // leaving the spinner up.
                        finish();
                    }
                });
            }
        }
    }
}
