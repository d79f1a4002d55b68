package com.galroren.rebu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.data.TripPoint;

/**
 * An alert's route, opened from the alert history: the start and the points the alert sent, in
 * time order, as a line on the map, and the thumbnails of the videos recorded on the way (each kept
 * in the cache under its video id).
 */
public class RouteAlertActivity extends AppCompatActivity implements OnMapReadyCallback {
    MapView mapView;
    TextView infoText;
    LinearLayout thumbnails;
    List<TripPoint> points = new ArrayList<>();
    double startLat, startLon;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_alert);
        mapView = findViewById(R.id.mapRoute);
        infoText = findViewById(R.id.tvRouteInfo);
        thumbnails = findViewById(R.id.llThumbnails);
        startLat = getIntent().getDoubleExtra("startLat", 0);
        startLon = getIntent().getDoubleExtra("startLon", 0);
        HashMap<String, TripPoint> sent = (HashMap<String, TripPoint>) getIntent().getSerializableExtra("points");
        if (sent != null) points.addAll(sent.values());
        Collections.sort(points);
        Date time = (Date) getIntent().getSerializableExtra("time");
        infoText.setText((time == null ? "" : DateFormat.getDateFormat(this).format(time) + " " + DateFormat.getTimeFormat(this).format(time) + " - ")
                + points.size() + " " + getString(R.string.x_videos_during));
        for (TripPoint point : points) {
            if (point.getVideoThumbnailUrl() == null) continue;
            ImageView thumbnail = new ImageView(this);
            thumbnails.addView(thumbnail, new LinearLayout.LayoutParams(160, 120));
            Glide.with(this).load(point.getVideoThumbnailUrl()).listener(new ImageLoadListener(this, point.getVideoId())).into(thumbnail);
        }
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng start = new LatLng(startLat, startLon);
        map.addMarker(new MarkerOptions().position(start).title(getIntent().getStringExtra("IdByEmail")));
        PolylineOptions route = new PolylineOptions().color(Color.RED).width(6).add(start);
        for (TripPoint point : points) route.add(new LatLng(point.getLat(), point.getLon()));
        map.addPolyline(route);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15f));
    }

    Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    File cacheFile(String fileName) {
        return new File(getCacheDir(), fileName);
    }
}
