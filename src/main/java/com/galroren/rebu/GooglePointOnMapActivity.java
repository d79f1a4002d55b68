package com.galroren.rebu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Picks a point on the map (the place of a robbery): a tap marks it, OK returns it as "lat", "lon"
 * and "name" (its coordinates as text). The map opens on the driver at the "zoom" the caller asks.
 */
public class GooglePointOnMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    MapView mapView;
    GoogleMap googleMap;
    Button okButton;
    TextView pointText;
    LatLng point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_point_on_map);
        mapView = findViewById(R.id.mapViewGooglePoint);
        okButton = findViewById(R.id.btnPointOk);
        pointText = findViewById(R.id.tvPoint);
        okButton.setOnClickListener(this::onOkClick);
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
        googleMap = map;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MasterApplication.currentLatitude, MasterApplication.currentLongitude),
                getIntent().getFloatExtra("zoom", 13.5f)));
        googleMap.setOnMapClickListener(this::onMapClick);
    }

    private void onMapClick(LatLng latLng) {
        point = latLng;
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(latLng));
        pointText.setText(pointName());
        okButton.setEnabled(true);
    }

    private String pointName() {
        return String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
    }

    private void onOkClick(View view) {
        Intent result = new Intent();
        result.putExtra("lat", point.latitude);
        result.putExtra("lon", point.longitude);
        result.putExtra("name", pointName());
        result.setPackage(getPackageName());
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
