/*
 * Forwards a click to MileageTripAdapter.callShowRouteMode, passing the adapter, three images, a
 * map view and two panels fixed at construction, together with the clicked view. The listener
 * keeps no state of its own beyond these final references.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.MapView;

public final class MapCardClickListener implements View.OnClickListener {
    /**
     * All references are set once in the constructor and passed unchanged on every click.
     */
    public final MileageTripAdapter host;

    public final ImageView firstImage;

    public final ImageView secondImage;

    public final ImageView thirdImage;

    public final MapView mapView;

    public final LinearLayout firstPanel;

    public final LinearLayout secondPanel;

    public MapCardClickListener(MileageTripAdapter host, ImageView firstImage,
                                ImageView secondImage, ImageView thirdImage,
                                MapView mapView, LinearLayout firstPanel,
                                LinearLayout secondPanel) {
        this.host = host;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.mapView = mapView;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
    }

    @Override
    public final void onClick(View v) {
        MileageTripAdapter.callShowRouteMode(host, firstImage, secondImage, thirdImage,
                mapView, firstPanel, secondPanel, v);
    }
}
