/*
 * Binds a list of FinanceEntry records to RecyclerView rows. Each row shows a formatted date, a
 * total, a distance in km or miles, a duration, and a MapView that cannot be dragged or zoomed and
 * draws the entry's coordinate path with start and end markers. onBindViewHolder reads display
 * settings from MasterApplication's preferences and static fields and fills the text views. It
 * then asks the MapView for a GoogleMap asynchronously and draws the route there. Two one-element
 * boolean arrays are shared between the map-ready callback and the map-loaded callback and decide
 * when the map is set visible. Tapping a row opens MeterTripInfoActivity with a position and the
 * entry's name.
 */
package app.log;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.MeterTripInfoActivity;
import com.galroren.rebu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;


/**
 * RecyclerView reuses holders and calls onBindViewHolder again for each new row, so every bind
 * overwrites all text, map content and the click listener.
 */
public class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {

    /**
     * Sets the map visible; run from the map-ready callback, 50 ms after it, when the load
     * callback has already marked the map ready.
     */
    private static void showMap(TripViewHolder holder) {
        holder.tripMap.setVisibility(View.VISIBLE);
    }

    /**
     * Same effect as showMap; this is the variant posted from scheduleShowMap once the map has
     * loaded.
     */
    private static void showMapDelayed(TripViewHolder holder) {
        holder.tripMap.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the map-loaded callback. If the ready callback has already finished drawing
     * (handled[0]), it posts showMapDelayed on the view 50 ms later. In every case it records
     * readiness in readyHolder[0].
     */
    private static void scheduleShowMap(boolean[] handled, TripViewHolder holder, boolean[] readyHolder) {
        if (handled[0]) {
            if (holder.tripMap != null)
                holder.tripMap.postDelayed(() -> showMapDelayed(holder), 50);
        }
        readyHolder[0] = true;
    }

    // Falls back to earlier positions while the entry at the current one cannot be read
    private void openTripInfo(int position, View view) {
        // Stays null only if getName itself returns null; a failed lookup either steps back or, on
        // the last attempt, throws.
        String trip_id = null;
        // Tries up to 28 indices, from position down to position - 27, and moves on after any
        // exception. Example: with 3 entries and position 5, indices 5, 4 and 3 throw, index 2
        // succeeds, and 2 becomes the position sent. The final attempt has no catch, so if all 28
        // fail, its exception leaves this method.
        try {
            trip_id = trips.get(position).getName();
        } catch (Exception e) {
            position--;
            try {
                trip_id = trips.get(position).getName();
            } catch (Exception err) {
                position--;
                try {
                    trip_id = trips.get(position).getName();
                } catch (Exception err2) {
                    position--;
                    try {
                        trip_id = trips.get(position).getName();
                    } catch (Exception err3) {
                        position--;
                        try {
                            trip_id = trips.get(position).getName();
                        } catch (Exception err4) {
                            position--;
                            try {
                                trip_id = trips.get(position).getName();
                            } catch (Exception err5) {
                                position--;
                                try {
                                    trip_id = trips.get(position).getName();
                                } catch (Exception err6) {
                                    position--;
                                    try {
                                        trip_id = trips.get(position).getName();
                                    } catch (Exception err7) {
                                        position--;
                                        try {
                                            trip_id = trips.get(position).getName();
                                        } catch (Exception err8) {
                                            position--;
                                            try {
                                                trip_id = trips.get(position).getName();
                                            } catch (Exception err9) {
                                                position--;
                                                try {
                                                    trip_id = trips.get(position).getName();
                                                } catch (Exception err10) {
                                                    position--;
                                                    try {
                                                        trip_id = trips.get(position).getName();
                                                    } catch (Exception err11) {
                                                        position--;
                                                        try {
                                                            trip_id = trips.get(position).getName();
                                                        } catch (Exception err12) {

                                                            position--;
                                                            try {
                                                                trip_id = trips.get(position).getName();
                                                            } catch (Exception err13) {

                                                                position--;
                                                                try {
                                                                    trip_id = trips.get(position).getName();
                                                                } catch (Exception err14) {
                                                                    position--;
                                                                    try {
                                                                        trip_id = trips.get(position).getName();
                                                                    } catch (Exception err15) {
                                                                        position--;
                                                                        try {
                                                                            trip_id = trips.get(position).getName();
                                                                        } catch (Exception err16) {
                                                                            position--;
                                                                            try {
                                                                                trip_id = trips.get(position).getName();
                                                                            } catch (Exception err17) {
                                                                                position--;
                                                                                try {
                                                                                    trip_id = trips.get(position).getName();
                                                                                } catch (Exception err18) {
                                                                                    position--;
                                                                                    try {
                                                                                        trip_id = trips.get(position).getName();
                                                                                    } catch (Exception err19) {
                                                                                        position--;
                                                                                        try {
                                                                                            trip_id = trips.get(position).getName();
                                                                                        } catch (Exception err20) {
                                                                                            position--;
                                                                                            try {
                                                                                                trip_id = trips.get(position).getName();
                                                                                            } catch (Exception err21) {
                                                                                                position--;
                                                                                                try {
                                                                                                    trip_id = trips.get(position).getName();
                                                                                                } catch (Exception err22) {
                                                                                                    position--;
                                                                                                    try {
                                                                                                        trip_id = trips.get(position).getName();
                                                                                                    } catch (Exception err23) {
                                                                                                        position--;
                                                                                                        try {
                                                                                                            trip_id = trips.get(position).getName();
                                                                                                        } catch (Exception err24) {
                                                                                                            position--;
                                                                                                            try {
                                                                                                                trip_id = trips.get(position).getName();
                                                                                                            } catch (Exception err25) {
                                                                                                                position--;
                                                                                                                try {
                                                                                                                    trip_id = trips.get(position).getName();
                                                                                                                } catch (Exception err26) {
                                                                                                                    position--;
                                                                                                                    trip_id = trips.get(position).getName();
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The intent carries the adjusted position, which may be lower than the tapped one, under
        // "position", and the name read from that entry under "trip_id".
        Intent intent = new Intent(context, MeterTripInfoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("trip_id", trip_id);
        context.startActivity(intent);
    }

    /**
     * Used to read preferences, load map style resources and start the detail activity.
     */
    Context context;
    /**
     * Held by reference as passed; getItemCount and every bind read it directly.
     */
    List<FinanceEntry> trips;

    public TripAdapter(Context context, List<FinanceEntry> trips) {
        this.context = context;
        this.trips = trips;
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TripViewHolder holder, int position) {
        // The lambda captures the position passed to this bind, not the holder's current adapter
        // position.
        holder.tripCard.setOnClickListener(view -> openTripInfo(position, view));

        // Creates the shared static preferences if nothing has set them yet, so the getBoolean
        // call below has an object to read.
        if (MasterApplication.prefs == null)
            MasterApplication.prefs = context.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        // Re-read on every bind, so a changed unit setting takes effect as rows are rebound. The
        // result is written to the static field that other code also reads.
        MasterApplication.useMiles = MasterApplication.prefs.getBoolean("com.galroren.rebu.MeasureUnit", false);

        // The tag and the getLatitude value are shown together as the total, joined by a space.
        String trip_total = trips.get(position).getTag();
        String trip_sum = String.valueOf(trips.get(position).getLatitude());
        float trip_distance_value = 0;
        // The getLongitude value is divided by 1000 for km or by 1609.34 for miles. Example: 5000
        // gives 5.0 km, or about 3.107 miles before rounding.
        if (!MasterApplication.useMiles) trip_distance_value = (float) trips.get(position).getLongitude() / 1000.0F;
        else trip_distance_value = (float) (trips.get(position).getLongitude() / 1609.34);
        // Miles are rounded to 2 decimal places and km to 1.
        String trip_distance = String.valueOf(AppHelper.getInstance().roundFloatValue(trip_distance_value, MasterApplication.useMiles ? 2 : 1));
        String trip_duration = AppHelper.getInstance().formatDuration(trips.get(position).getCount());
        // The Date constructor takes getTime as milliseconds since the epoch.
        Date dateObject = new Date(trips.get(position).getTime());
        // statusA equal to "us" selects month-before-day and a 12-hour clock with an AM/PM marker;
        // any other value selects day-before-month and a 24-hour clock. Neither formatter is given
        // a locale, so both use the device's default.
        SimpleDateFormat dateDayFormatter = MasterApplication.statusA.equals("us") ? new SimpleDateFormat("EEEE, MMM/dd/yyyy") : new SimpleDateFormat("EEEE, dd/MMM/yyyy");
        SimpleDateFormat dateHourFormatter = new SimpleDateFormat(MasterApplication.statusA.equals("us") ? "hh:mm:ss aaa" : "HH:mm:ss");
        String trip_full_date = dateDayFormatter.format(dateObject);
        String trip_full_time = dateHourFormatter.format(dateObject);
        // Upper-cases only the first character of the weekday name, then appends " - " and the
        // time. Example: a weekday starting "monday" is shown starting "Monday".
        String trip_date_text_view = trip_full_date.substring(0, 1).toUpperCase() + trip_full_date.substring(1) + " - " + trip_full_time;

        holder.tripDate.setText(trip_date_text_view);
        holder.tripTotal.setText(trip_total + " " + trip_sum);
        if (!MasterApplication.useMiles)
            holder.tripDistance.setText(trip_distance + " km");
        else holder.tripDistance.setText(trip_distance + " mi.");
        holder.tripTime.setText(trip_duration);
        // A MapView only works if its lifecycle calls are forwarded. It gets onCreate here with no
        // saved state, before getMapAsync, and onResume at the end of this method.
        holder.tripMap.onCreate(null);
        // Together with the gesture settings below, this keeps the row's map static.
        holder.tripMap.setClickable(false);

        // One-element arrays let the lambdas change a flag that is captured as an effectively
        // final local. Each bind creates fresh arrays, so flags never carry over between rows.
        final boolean[] readyHolder = {false};
        final boolean[] handled = {false};

        holder.tripMap.getMapAsync(
            googleMap -> {
                // Disabling all gestures already covers rotate, scroll and tilt; the next three
                // calls set those individually as well.
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                googleMap.getUiSettings().setTiltGesturesEnabled(false);

                // Day mode uses the default style and night mode the night style; the route colour
                // at tripFillColor follows the same flag.
                if (MainActivity.isDayMode == true) {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.default_style));
                } else {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.night_style));
                }

                // Returns before anything is drawn if there is no MapView; the style has already
                // been applied by then.
                if (holder.tripMap == null) return;

                // Removes markers and polylines left on this reused row's map by an earlier bind.
                googleMap.clear();
                LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
                // Each item is read as an inner array of [lat, lng]. An item that cannot be read
                // that way throws JSONException, is printed and skipped, and the remaining points
                // are still drawn.
                JSONArray jsonArray = trips.get(position).getItems();
                boolean hasPoints = false;

                // Black on the day style and white on the night style, so the route contrasts with
                // the map.
                int tripFillColor = MainActivity.isDayMode == true ? Color.BLACK : Color.WHITE;
                PolylineOptions polylineOptions = new PolylineOptions()
                    .color(tripFillColor);

                polylineOptions.width(2);

                // Only used for a single-point trip
                double startLat = 0;
                // Assigned only inside the loop when the array has exactly one item.
                double startLng = 0;

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONArray itemArray = jsonArray.getJSONArray(i);

                            double lat = itemArray.getDouble(0);
                            double lng = itemArray.getDouble(1);
                            LatLng latLng = new LatLng(lat, lng);
                            polylineOptions.add(latLng);
                            latLngBuilder.include(latLng);
                            hasPoints = true;

                            if (jsonArray.length() == 1) {
                                startLat = itemArray.getDouble(0);
                                startLng = itemArray.getDouble(1);
                            }

                            // Only index 0 gets the start icon and only the last index gets the
                            // end icon; middle points get no marker. With a single point only the
                            // start marker is added, because the else-if excludes the end marker.
                            // If item 0 cannot be parsed, no start marker appears.
                            if (i == 0) {
                                googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_start)));
                            } else if (i == jsonArray.length() - 1) {
                                // Anchor (0.5, 0.85) places the point at the horizontal centre of
                                // the icon, 85% of the way down its height.
                                googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_end)).anchor(0.5f, 0.85f));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (hasPoints) {
                    // Fits the camera to all parsed points with 80 pixels of padding, then draws
                    // the line through them in array order.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), 80));
                    googleMap.addPolyline(polylineOptions);
                } else {
                    // This branch runs only when no item parsed. startLat and startLng are still 0
                    // here, so the camera centres on (0, 0) at zoom 16, as the fallback in the
                    // catch also does.
                    try {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLng), 16));
                    } catch (Exception e) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 16));
                    }
                }

                // Shows the map now if the load callback has already set readyHolder[0]; otherwise
                // scheduleShowMap will handle it.
                if (readyHolder[0]) {
                    if (holder.tripMap != null) holder.tripMap.postDelayed(() -> showMap(holder), 50);
                }

                // Set before the load callback is registered, so scheduleShowMap always finds it
                // true when it runs.
                handled[0] = true;

                // Once tiles have loaded, scheduleShowMap posts the visibility change and marks
                // the map ready.
                googleMap.setOnMapLoadedCallback(() -> scheduleShowMap(handled, holder, readyHolder));
            }
        );

        // Completes the forwarded lifecycle so the MapView starts rendering.
        holder.tripMap.onResume();
    }

    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meter_trip_layout, parent, false);
        return new TripViewHolder(inflatedView);
    }

    /**
     * Looks up the row's views once when the row is inflated, so each bind only updates them.
     */
    public static class TripViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout tripCard;

        public TextView tripDate;
        public TextView tripTotal;
        public TextView tripDistance;
        public TextView tripTime;
        public MapView tripMap;

        public TripViewHolder(@NonNull View itemView) {
            super(itemView);
            tripCard = itemView.findViewById(R.id.cvTrip);

            tripDate = itemView.findViewById(R.id.trip_date);
            tripMap = itemView.findViewById(R.id.mapTrip);

            tripTotal = itemView.findViewById(R.id.tvTotalValue);
            tripDistance = itemView.findViewById(R.id.tvDistance);
            tripTime = itemView.findViewById(R.id.tvTime);
        }
    }
}
