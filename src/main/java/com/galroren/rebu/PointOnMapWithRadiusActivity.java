/*
 * A tap-to-pick map screen with a search radius. A SeekBar sets radiusStep, and the radius in
 * metres is 500 times radiusStep. It is drawn as a circle around the tapped point and returned
 * with the coordinates when OK is pressed. onCreate wires the views and the seek bar and requests
 * the map; onMapReady centres on the app's current location, applies a night or default style and
 * installs the tap and OK handlers. No address lookup happens on this screen.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import strings.StringDecoder;

public class PointOnMapWithRadiusActivity extends AppCompatActivity implements OnMapReadyCallback {
    MapView mapView;
    GoogleMap googleMap;
    Button okButton;
    double latitude, longitude;
    ProgressBar progressBar;
    TextView radiusText;
    SeekBar radiusSeekBar;
    /**
     * Multiplied by 500 for the radius in metres, so the starting value of 4 gives 2000 m until
     * the seek bar reports a change.
     */
    int radiusStep = 4;
    /**
     * Handle to the drawn circle; it is removed before each redraw so at most one circle shows.
     */
    Circle radiusCircle;
    boolean hasPresetPoint = false;


    @Override
    public void onMapReady(GoogleMap googleMapHandle) {
        this.googleMap = googleMapHandle;
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        CameraPosition cp = new CameraPosition.Builder()
                .target(new LatLng(MasterApplication.currentLatitude, MasterApplication.currentLongitude))
                .zoom(13.5f).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

        // The style follows MasterApplication.isNightMode as it stands when the map becomes ready.
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(this, MasterApplication.isNightMode ? R.raw.night_style : R.raw.default_style);
        googleMapHandle.setMapStyle(style);

        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                okButton.setEnabled(true);
                // clear removes markers and circles alike; the tracked circle is then replaced by
                // a new one centred on the tapped point.
                googleMap.clear();

                latitude = point.latitude;
                longitude = point.longitude;

                MarkerOptions options = new MarkerOptions().position(point).draggable(false);
                googleMap.addMarker(options);

                if(radiusCircle != null){
                    radiusCircle.remove();
                }
                // The fill is mostly transparent blue with a solid blue outline, drawn above lower
                // z-index overlays. Its radius uses the current step, so step 3 gives 1500 m.
                CircleOptions circleOptions = new CircleOptions()
                        .fillColor(Color.argb(25, 0, 150, 255))
                        .strokeColor(Color.argb(255, 0, 0, 255))
                        .clickable(false)
                        .radius(500 * radiusStep)
                        .zIndex(20f)
                        .strokeWidth(2f)
                        .center(new LatLng(latitude, longitude));
                radiusCircle= googleMap.addCircle(circleOptions);
            }
        });

        okButton = findViewById(R.id.btnOk);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(-226535304408654L), latitude + StringDecoder.decode(-226556779245134L) + longitude);
                intent.putExtra(StringDecoder.decode(-226565369179726L), latitude);
                intent.putExtra(StringDecoder.decode(-226582549048910L), longitude);
                // The radius extra is an int in metres; for example, step 3 sends 1500.
                intent.putExtra(StringDecoder.decode(-226599728918094L), 500 * radiusStep);
                intent.setPackage(getPackageName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_on_map_with_radius);

        progressBar = findViewById(R.id.pbGetAddress);
        radiusSeekBar = findViewById(R.id.sbMapRadius);
        mapView = findViewById(R.id.mapViewPoint);
        radiusText = findViewById(R.id.tvRadius);

        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(this);

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seek bar progress i maps to step i + 1, so progress 0 gives 500 m. The circle is
                // redrawn only when the step actually changes, centred on the last stored point.
                // Before onMapReady, googleMap is null, so only the step and the label update.
                if(radiusStep != i + 1){
                    radiusStep = i+ 1;
                    if(radiusCircle!= null){
                        radiusCircle.remove();
                    }
                    CircleOptions circleOptions = new CircleOptions()
                            .fillColor(Color.argb(25,0,150,255))
                            .strokeColor(Color.argb(255,0,0,255))
                            .clickable(false)
                            .radius(500 * radiusStep)
                            .zIndex(20f)
                            .strokeWidth(2f)
                            .center(new LatLng(latitude, longitude));
                    if(googleMap != null){
                        radiusCircle = googleMap.addCircle(circleOptions);
                    }

                    // Below 1000 m the label shows whole metres, otherwise the value divided by
                    // 1000 as a float. Step 1 prints 500, and step 3 prints 1.5.
                    float radius = 500 * radiusStep;
                    if(radius < 1000){
                        radiusText.setText(StringDecoder.decode(-268488544955982L) + (int) radius + StringDecoder.decode(-268518609727054L));
                    }else{
                        radiusText.setText(StringDecoder.decode(-268552969465422L) + (radius/1000) + StringDecoder.decode(-268583034236494L));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (getIntent() != null && getIntent().hasExtra(StringDecoder.decode(-559103212072526L))) {
            hasPresetPoint = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle events to the MapView, which requires them; it resumes after the
        // activity and pauses and is destroyed before it.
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
}
