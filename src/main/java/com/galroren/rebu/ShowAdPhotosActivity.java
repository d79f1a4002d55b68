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
     * Must be assigned before this activity is created, because the field initializer below calls
     * size() on it.
     */
    public static ArrayList<String> photoUrls;
    ScrollGalleryView gallery;
    List<MediaInfo> photoItems = new ArrayList<>(photoUrls.size());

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
        // Clears the shared static list, so a later launch needs it filled again.
        photoUrls.clear();
        photoItems = new ArrayList<>(photoUrls.size());

        super.onDestroy();
    }


}
