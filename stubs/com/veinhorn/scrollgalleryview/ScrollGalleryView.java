/* Stand-in for ScrollGalleryView (not served), a plain view: the selected medium large on top and a
 * row of thumbnails under it; tapping a thumbnail shows its medium. */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {
    private final ImageView mediaView;
    private final LinearLayout thumbnails;
    private final List<MediaInfo> media = new ArrayList<>();
    private int thumbnailSize = 100;
    private boolean zoom;
    private FragmentManager fragmentManager;
    private int selected = -1;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mediaView = new ImageView(context);
        mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        scroller.addView(thumbnails);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ScrollGalleryView setThumbnailSize(int size) {
        thumbnailSize = size;
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public ScrollGalleryView addMedia(List<MediaInfo> infos) {
        for (MediaInfo info : infos) {
            final int index = media.size();
            media.add(info);
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(v -> show(index));
            thumbnails.addView(thumbnail, new LayoutParams(thumbnailSize, thumbnailSize));
            info.getLoader().loadThumbnail(getContext(), thumbnail, () -> { });
        }
        if (selected < 0 && !media.isEmpty()) show(0);
        return this;
    }

    private void show(int index) {
        selected = index;
        media.get(index).getLoader().loadMedia(getContext(), mediaView, () -> { });
    }
}
