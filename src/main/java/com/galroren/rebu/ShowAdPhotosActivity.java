package com.galroren.rebu;

import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import java.util.ArrayList;
import java.util.List;

import com.veinhorn.scrollgalleryview.MediaInfo;

import app.log.DebugLog;
import app.log.PicassoImageLoader;

/**
 * Gallery for the static photoUrls list. Each entry is appended to a decoded base path to form the
 * image URL.
 */
public class ShowAdPhotosActivity extends AppCompatActivity {

    /**
     * Assigned before this activity is started. It is null when the system restores the activity
     * in a new process, and the gallery then stays empty.
     */
    public static ArrayList<String> photoUrls;
    ScrollGalleryView gallery;
    List<MediaInfo> photoItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ad_photos);

        if(photoUrls!=null) {

            for (String url: photoUrls) {
                // adicionando uma imagem para a galeria
                photoItems.add(MediaInfo.mediaLoader(new PicassoImageLoader(new String(Base64.decode(MainActivity.sAdPubl(), Base64.URL_SAFE)) + url)));
                DebugLog.log("PICASSO infos", "Adicionando +1");
            }

            DebugLog.log("PICASSO infos", String.valueOf(photoItems.size()));
            gallery = findViewById(R.id.scroll_gallery_view);

            gallery
                    .setThumbnailSize(200)
                    .setZoom(true)
                    .setFragmentManager(getSupportFragmentManager())
                    .addMedia(photoItems);
        }
    }

    @Override
    protected void onDestroy(){
        // Clears the shared static list once the gallery is closed (not when it is recreated, as on
        // rotation), so a later launch needs it filled again.
        if (isFinishing() && photoUrls != null) {
            photoUrls.clear();
            photoItems = new ArrayList<>(photoUrls.size());
        }

        super.onDestroy();
    }


}
