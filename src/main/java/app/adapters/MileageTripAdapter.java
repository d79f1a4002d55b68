/*
 * Binds a list of recorded mileage trips to cards. Each card shows the distance and a derived
 * deduction, start and end times and addresses, a map of the recorded route, a pickable list of
 * cars, and parking, toll and memo inputs. getView fills a recycled card from the Trip2 at its
 * position, registers a per-row broadcast receiver that rebuilds the car list when a new one
 * arrives, and wires the card's buttons. The chosen car lives in the car container's tag.
 * Classifying or deleting reads that tag, passes the trip to AppHelper, unregisters the row's
 * receiver and only then broadcasts the result to the app's own trip-list receiver.
 */
package app.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.mileage_tracking.AddMyCarActivity;

import app.data.Trip2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.log.DebugLog;

/**
 * An ArrayAdapter of Trip2 rows whose cards are wired to shared receivers, so row state outlives a
 * single getView call.
 */
public class MileageTripAdapter extends ArrayAdapter<Trip2> {

    /**
     * Context passed in at construction; used to register and unregister receivers, start
     * activities, load drawables and map styles, and send broadcasts.
     */
    Context context;
    /**
     * The receiver most recently registered for each row position, so binding the same position
     * again can unregister the previous one first.
     */
    SparseArray<BroadcastReceiver> tripReceivers = new SparseArray<>();

    /**
     * The resource id goes to ArrayAdapter; getView never inflates it and relies on the caller's
     * convertView instead.
     */
    public MileageTripAdapter(Context _c, int _rs) {
        super(_c, _rs);
        context = _c;
    }

    /**
     * Fills only a view the caller supplies: with no convertView it returns null rather than
     * inflating a card.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            return null;
        }

        CardView cv = convertView.findViewById(R.id.image_content);

        // The tag on this container holds the currently chosen car name, and the classify handlers
        // read it as the trip's car.
        final LinearLayout llCars = cv.findViewById(R.id.llCars);

        DebugLog.log("MILEAGELOG4", "getItem(position).getCar(): " + getItem(position).getCar());
        // The tag starts as the trip's stored car, or "" when there is none, so classifying
        // without tapping a car keeps the stored value and toString never meets a null tag.
        llCars.setTag(getItem(position).getCar() != null ? getItem(position).getCar() : "");

        // Cleared first because recycled cards still hold the car rows of whatever trip they
        // showed before.
        llCars.removeAllViews();
        if (getItem(position).getCars() != null && getItem(position).getCars().length() > 0) {
            JSONArray jaCars = getItem(position).getCars();
            for (int i = 0; i < jaCars.length(); i++) {
                try {
                    JSONObject joCar = jaCars.getJSONObject(i);

                    // Inflated against the card for layout params but not attached, since the row
                    // is added to llCars explicitly below.
                    View carItem = LayoutInflater.from(getContext()).inflate(R.layout.car_mt, cv, false);

                    TextView tvCarName = carItem.findViewById(R.id.tvCarName);
                    String carName = joCar.getString("make") + " " + joCar.getString("model") + " " + joCar.getString("year");
                    tvCarName.setText(carName.trim());

                    ImageView ivSelectedCar = carItem.findViewById(R.id.ivSelectedCar);
                    // The check mark follows the car's primary flag, but on this first build the
                    // tag is not changed by it; the tag keeps the trip's stored car.
                    boolean primary = joCar.getBoolean("primary");
                    if (primary) {
                        ivSelectedCar.setVisibility(View.VISIBLE);
                    } else {
                        ivSelectedCar.setVisibility(View.INVISIBLE);
                    }

                    // Tapping a row makes it the only checked car and stores its name in the tag.
                    carItem.setOnClickListener((v) -> selectCar(llCars, ivSelectedCar, carName, v));

                    llCars.addView(carItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Rebuilds this row's car list when an in-app broadcast carries a new list, for example
        // after a car is added elsewhere.
        BroadcastReceiver classifyBusinessReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context c, Intent intent) {

                String carList = intent.getStringExtra("NEW_CAR_LIST");

                // Broadcasts on this action without the NEW_CAR_LIST extra are ignored.
                if (carList == null)
                    return;

                // The value "cancelled" ends this row's interest: its receiver is unregistered and
                // the car list is left as it is.
                if (carList.equals("cancelled"))
                    callUnregisterReceiver(MileageTripAdapter.this, this, position);
                else {
                    DebugLog.log("MILEAGERECEIV", "got new car list, pos " + position);
                    try {
                        // If the whole string is not a JSON array, the existing car rows stay
                        // untouched because removeAllViews has not run yet.
                        JSONArray jaCarList = new JSONArray(carList);

                        llCars.removeAllViews();
                        for (int i = 0; i < jaCarList.length(); i++) {
                            try {
                                JSONObject joCar = jaCarList.getJSONObject(i);

                                View carItem = LayoutInflater.from(getContext()).inflate(R.layout.car_mt, cv, false);

                                TextView tvCarName = carItem.findViewById(R.id.tvCarName);
                                String carName = joCar.getString("make") + " " + joCar.getString("model") + " " + joCar.getString("year");
                                tvCarName.setText(carName.trim());

                                ImageView ivSelectedCar = carItem.findViewById(R.id.ivSelectedCar);
                                boolean primary = joCar.getBoolean("primary");
                                if (primary) {
                                    ivSelectedCar.setVisibility(View.VISIBLE);
                                    // Unlike the first build, the primary car in a fresh list also
                                    // becomes the tag, so a newly broadcast list replaces the
                                    // trip's stored car choice.
                                    llCars.setTag(carName);
                                } else {
                                    ivSelectedCar.setVisibility(View.INVISIBLE);
                                }

                                // Rows built from a broadcast list use the receiver's own
                                // selection handler, which behaves like selectCar.
                                carItem.setOnClickListener((v) -> selectNewCar(llCars, ivSelectedCar, carName, v));

                                llCars.addView(carItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            // Radio-style selection: hides every row's check mark, shows the tapped one and stores
            // its name in the tag.
            private void selectNewCar(LinearLayout llCars, ImageView ivSelectedCar, String carName, View v) {

                for (int i = 0; i < llCars.getChildCount(); i++) {
                    ((ImageView) llCars.getChildAt(i).findViewById(R.id.ivSelectedCar)).setVisibility(View.INVISIBLE);
                }

                ivSelectedCar.setVisibility(View.VISIBLE);
                llCars.setTag(carName);

                DebugLog.log("MILEAGELOG4", "2 llCars.setTag: " + carName);
            }
        };
        // One receiver is registered per getView call and captures this row's position and views.
        // It is removed on classify, on delete, on a "cancelled" car list, or when the same position
        // is bound again.
        IntentFilter classifyBusinessIntentFilter = new IntentFilter("MILEAGE_EDITING_CAR_LIST_CHANGED");

        // Rebinding a position drops the receiver registered for it last time, so one position
        // never keeps two live receivers from this map.
        BroadcastReceiver oldReceiver = tripReceivers.get(position);
        if (oldReceiver != null) {
            unregisterTripReceiver(oldReceiver, position);
        }
        tripReceivers.put(position, classifyBusinessReceiver);

        DebugLog.log("MILEAGERECEIV", "register " + position);
        // Registered as not exported, so only broadcasts from inside the app reach it.
        ContextCompat.registerReceiver(context, classifyBusinessReceiver, classifyBusinessIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // miles
        TextView tvMiles = cv.findViewById(R.id.tvMiles);
        // Distance is scaled by distance type: type 0 uses 0.000621371 per unit, any other type
        // uses 0.001. For example 5000 with type 0 gives about 3.107, and with type 1 gives 5.0.
        double conversionRate2 = getItem(position).getDistance_type() == 0 ? 0.000621371 : 0.001;
        double numMiles = getItem(position).getDistance() * conversionRate2;
        DecimalFormat df2;
        // Values of 10 or more show one decimal with at least two integer digits (20000 of type 0
        // gives 12.42742 and shows "12.4"); smaller values show two decimals (3.106855 shows
        // "3.11").
        if(numMiles >= 10) df2 = new DecimalFormat("#00.0");
        else df2 = new DecimalFormat("0.00");
        tvMiles.setText(df2.format(numMiles));


        // deduction
        TextView tvDeduction = cv.findViewById(R.id.tvDeduction);
        // Deduction is the converted distance times the trip's value_type rate; for example
        // 3.106855 times 0.5 is 1.5534, shown as "$1.55" under the same formatting rule.
        double numDeduction = numMiles * getItem(position).getValue_type();
        DecimalFormat df1;
        if(numDeduction >= 10) df1 = new DecimalFormat("#00.0");
        else df1 = new DecimalFormat("0.00");
        tvDeduction.setText("$" + df1.format(numDeduction));
        DebugLog.log("MILEAEGDYHASGD", "miles: " + numMiles + " | tvMiles: " + tvMiles.getText().toString() + " | deduction: " + numDeduction+" | tvDeduction: "+tvDeduction.getText().toString());

        String startAddress = getItem(position).getStart_address();
        String endAddress = getItem(position).getEnd_address();
        long startTime = getItem(position).getStart_time();
        long endTime = getItem(position).getEnd_time();

        Date startTimeD = new Date(startTime);
        // Twelve-hour clock with an AM/PM marker, in the device's default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm aaa");
        String strStart = df.format(startTimeD);

        TextView tvStartTime = cv.findViewById(R.id.tvStartTime);
        tvStartTime.setText(strStart);

        Date endTimeD = new Date(endTime);
        df = new SimpleDateFormat("hh:mm aaa");
        String strEnd = df.format(endTimeD);

        TextView tvEndTime = cv.findViewById(R.id.tvEndTime);
        tvEndTime.setText(strEnd);


        Date startDateD = new Date(startTime);
        // Full weekday and month name with the day number; the ordinal suffix from AppHelper is
        // then appended for the day of the month read from a Calendar.
        SimpleDateFormat dfDate = new SimpleDateFormat("EEEE, MMMM d");
        String strDate = dfDate.format(startDateD);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int num = calendar.get(Calendar.DAY_OF_MONTH);
        strDate += AppHelper.getInstance().getDaySuffix(num);

        TextView tvDate = cv.findViewById(R.id.tvDate);
        tvDate.setText(strDate);


        LinearLayout llAddresses = cv.findViewById(R.id.llAddresses);
        // With neither address present the whole address block is hidden and takes no space.
        if ((startAddress == null || startAddress.equals(""))
                && (endAddress == null || endAddress.equals(""))) {
            llAddresses.setVisibility(View.GONE);
        }
        else {
            TextView tvStartAddress = cv.findViewById(R.id.tvStartAddress);
            // A missing side hides its address and its time with INVISIBLE, not GONE, so the other
            // side keeps its place in the layout.
            if (startAddress == null || startAddress.equals("")) {
                tvStartAddress.setVisibility(View.INVISIBLE);
                tvStartTime.setVisibility(View.INVISIBLE);
            }
            else {
                tvStartAddress.setText(startAddress);
                // Visibility is set back explicitly because a recycled card may have hidden these
                // views for an earlier trip.
                tvStartAddress.setVisibility(View.VISIBLE);
                tvStartTime.setVisibility(View.VISIBLE);
            }

            TextView tvEndAddress = cv.findViewById(R.id.tvEndAddress);
            if (endAddress == null || endAddress.equals("")) {
                tvEndAddress.setVisibility(View.INVISIBLE);
                tvEndTime.setVisibility(View.INVISIBLE);
            }
            else {
                tvEndAddress.setText(endAddress);
                tvEndAddress.setVisibility(View.VISIBLE);
                tvEndTime.setVisibility(View.VISIBLE);
            }

            llAddresses.setVisibility(View.VISIBLE);
        }


        MapView map = cv.findViewById(R.id.mapTripMT);
        // A MapView inside a list row is not driven by an activity's lifecycle, so onCreate and
        // onResume are called here by hand before the map can render.
        map.onCreate(null);
        // Taps are disabled so the map acts as a static preview and does not take touches from the
        // card.
        map.setClickable(false);
        map.setActivated(false);
        map.setEnabled(false);

        // One-element arrays let the map-ready and map-loaded callbacks share and change these two
        // flags after getView returns.
        final boolean[] switchContentFlag = {false};
        final boolean[] mapLoadedFlag = {false};
        // The route is drawn only once the GoogleMap is ready; drawRoute runs asynchronously after
        // this call.
        map.getMapAsync((googleMap) -> drawRoute(map, position, switchContentFlag, mapLoadedFlag, googleMap));
        map.onResume();

        final ImageView ivRouteBtn = cv.findViewById(R.id.ivRouteBtn);
        final ImageView ivEditSpecsBtn = cv.findViewById(R.id.ivEditTripSpecs);
        final ImageView ivEditCar = cv.findViewById(R.id.ivEditTripCar);
        final LinearLayout llEditSpecs = cv.findViewById(R.id.llEditTripSpecs);
        final LinearLayout llEditCar = cv.findViewById(R.id.llEditTripCar);

        // The route tab's listener gets the adapter and every panel view, so it can switch the
        // card back to route mode through callShowRouteMode.
        ivRouteBtn.setOnClickListener(new MapCardClickListener(MileageTripAdapter.this, ivRouteBtn, ivEditSpecsBtn, ivEditCar, map, llEditSpecs, llEditCar));

        // The three tab buttons switch which one of the map, trip-details and car panels is
        // visible.
        ivEditSpecsBtn.setOnClickListener(v -> showEditRoadMode(ivRouteBtn, ivEditSpecsBtn, ivEditCar, llEditSpecs, map, llEditCar, v));
        ivEditCar.setOnClickListener(v -> showCarMode(ivRouteBtn, ivEditSpecsBtn, ivEditCar, llEditCar, llEditSpecs, map, v));

        final Button btAddVehicle = cv.findViewById(R.id.btAddVehicle);

        // Opens the add-car screen; a resulting car list would return through the receiver
        // registered above.
        btAddVehicle.setOnClickListener((v) -> openAddCar(v));


        // card views
        CardView cvPersonalTrip = cv.findViewById(R.id.cvPersonal);
        EditText etParking = cv.findViewById(R.id.etParking);
        EditText etTolls = cv.findViewById(R.id.etTolls);
        EditText etMemo = cv.findViewById(R.id.etMemo);
        CardView cvBusinessTrip = cv.findViewById(R.id.cvBusiness);

        // The business card's listener is given this row's position, inputs, car container and
        // receiver, so it can classify through callClassifyBusiness.
        cvBusinessTrip.setOnClickListener(new ActionClickListener(this,
                position, etParking, etTolls, etMemo, llCars, classifyBusinessReceiver));
        cvPersonalTrip.setOnClickListener((v) -> classifyPersonal(position, etParking, etTolls, etMemo, llCars, classifyBusinessReceiver, v));

        ImageView ivDelete = cv.findViewById(R.id.ivDeleteTrip);
        // Deleting also needs the receiver so the row can unregister it after the card's exit
        // animation.
        ivDelete.setOnClickListener((v) -> showDeleteDialog(position, cv, classifyBusinessReceiver, v));


        return convertView;
    }

    /**
     * Styles the map for day or night, marks the start and end of the trip's route, draws it as a
     * line, and fits the camera to it.
     */
    private void drawRoute(MapView map, int position, boolean[] switchContentFlag, boolean[] mapLoadedFlag, GoogleMap googleMap) {
        // hide controls
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        if (MainActivity.isDayMode)
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(context, R.raw.default_style));
        else
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(context, R.raw.night_style));


        // get and set list of coordinates
        if (map == null) return;

        // Clears markers and lines left from an earlier draw on the same map.
        googleMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LinkedList<LatLng> route = getItem(position).getRoute();
        // Route points are copied into an array of [latitude, longitude] pairs, then read back
        // from it to build the line, the bounds and the markers.
        JSONArray coordList = new JSONArray();

        for (LatLng coord : route) {
            DebugLog.log("MILEAGEEEEEEEEE", coord.latitude+","+coord.longitude);
            try {
                JSONArray jaCoord = new JSONArray();
                jaCoord.put(coord.latitude);
                jaCoord.put(coord.longitude);

                coordList.put(jaCoord);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int lineColor = MainActivity.isDayMode ? Color.BLACK : Color.WHITE;
        // Black line on the day style and white on the night style, 2 pixels wide.
        PolylineOptions line = new PolylineOptions().color(lineColor);
        line.width(2);

        double lastLat = 0;
        double lastLng = 0;

        // Set once any point is read, so the route branch below runs for any non-empty route.
        boolean shouldAttemptDrawingRoute = false;
        if (coordList.length() > 0) {

            int coordsSizer = coordList.length();
            for (int j = 0; j < coordList.length(); j++) {
                try {
                    JSONArray jaCoord = coordList.getJSONArray(j);
                    double lat = jaCoord.getDouble(0);
                    double lng = jaCoord.getDouble(1);
                    line.add(new LatLng(lat, lng));
                    builder.include(new LatLng(lat, lng));
                    shouldAttemptDrawingRoute = true;
                    // For a one-point route the start marker is placed, and no end marker, because
                    // the j == 0 branch is taken first.
                    if (coordList.length() == 1) {
                        lastLat = lat;
                        lastLng = lng;
                    }
                    if (j == 0) {
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, lng))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_start)));
                    } else if (j == coordsSizer - 1) {
                        // The end icon is anchored near its bottom centre (0.5, 0.85) so its tip
                        // sits on the last point.
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, lng))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_end))
                                .anchor(0.5f, 0.85f));
                    }
                    shouldAttemptDrawingRoute = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        if (shouldAttemptDrawingRoute) {

            // Fits all route points with 1 pixel of padding before the line is added.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 1));
            googleMap.addPolyline(line);

        } else {

            try {
                // In practice this branch only runs with an empty route, where lastLat and lastLng
                // are still 0, so the camera centres on 0,0 at zoom 16.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLat, lastLng), 16));
            } catch (Exception e) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 16));
            }
        }

        // If the load callback has already set this flag, the map is shown here after a 50 ms
        // delay.
        if (switchContentFlag[0] == true) {
            map.postDelayed(() -> showMap(map), 50);
        }
        // Marks the route as drawn so the load callback may show the map.
        mapLoadedFlag[0] = true;

        // Whichever of drawing and map loading finishes later makes the map visible.
        googleMap.setOnMapLoadedCallback(() -> showMapAfterLoad(mapLoadedFlag, map, switchContentFlag));
    }

    /**
     * Shows the map 50 ms after load when the route is already drawn, and records that loading
     * finished for drawRoute to check.
     */
    private static void showMapAfterLoad(boolean[] mapLoadedFlag, MapView map, boolean[] switchContentFlag) {
        if (mapLoadedFlag[0] == true && map != null) {
            map.postDelayed(() -> showMapView(map), 50);
        }
        switchContentFlag[0] = true;
    }

    private static void showMapView(MapView map) {
        map.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to ArrayAdapter; positions index the adapter's own list of trips.
     */
    @Override
    public Trip2 getItem(int position) {
        return super.getItem(position);
    }

    private static void showMap(MapView map) {
        map.setVisibility(View.VISIBLE);
    }

    /**
     * Route mode: the route icon turns blue, the other two turn default, and only the map is
     * shown.
     */
    private void showRouteMode(ImageView ivRouteBtn, ImageView ivEditSpecsBtn, ImageView ivEditCar, MapView map, LinearLayout llEditSpecs, LinearLayout llEditCar, View v) {
        ivRouteBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_meter_route_blue));
        ivEditSpecsBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_edit_road_24));
        ivEditCar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_directions_car_24));
        map.setVisibility(View.VISIBLE);
        llEditSpecs.setVisibility(View.GONE);
        llEditCar.setVisibility(View.GONE);
    }

    /**
     * Trip-details mode: the edit icon turns blue and only the parking, toll and memo panel is
     * shown.
     */
    private void showEditRoadMode(ImageView ivRouteBtn, ImageView ivEditSpecsBtn, ImageView ivEditCar, LinearLayout llEditSpecs, MapView map, LinearLayout llEditCar, View v) {
        ivRouteBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_meter_route_grey));
        ivEditSpecsBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_edit_road_24_blue));
        ivEditCar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_directions_car_24));
        llEditSpecs.setVisibility(View.VISIBLE);
        map.setVisibility(View.GONE);
        llEditCar.setVisibility(View.GONE);
    }

    /**
     * Car mode: the car icon turns blue and only the car panel is shown.
     */
    private void showCarMode(ImageView ivRouteBtn, ImageView ivEditSpecsBtn, ImageView ivEditCar, LinearLayout llEditCar, LinearLayout llEditSpecs, MapView map, View v) {
        ivRouteBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_meter_route_grey));
        ivEditSpecsBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_edit_road_24));
        ivEditCar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_directions_car_24_blue));
        llEditCar.setVisibility(View.VISIBLE);
        llEditSpecs.setVisibility(View.GONE);
        map.setVisibility(View.GONE);
    }

    private void openAddCar(View v) {
        Intent accountIntent = new Intent(context, AddMyCarActivity.class);
        // Needed because the adapter's context may not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        accountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(accountIntent);
    }


    /**
     * Same radio-style selection as selectNewCar, used for car rows built from the trip's own car
     * list.
     */
    private static void selectCar(LinearLayout llCars, ImageView ivSelectedCar, String carName, View v) {

        for (int i = 0; i < llCars.getChildCount(); i++) {
            ((ImageView) llCars.getChildAt(i).findViewById(R.id.ivSelectedCar)).setVisibility(View.INVISIBLE);
        }

        ivSelectedCar.setVisibility(View.VISIBLE);
        llCars.setTag(carName);

        DebugLog.log("MILEAGELOG4", "llCars.setTag: " + carName);
    }

    /**
     * Saves the card's inputs and chosen car onto the trip, marks it BUSINESS, uploads it through
     * AppHelper and tells the trip list.
     */
    private void classifyBusiness(int position, EditText etParking, EditText etTolls, EditText etMemo, LinearLayout llCars, BroadcastReceiver classifyBusinessReceiver, View v) {
        // An expired subscription without premium opens the subscription screen and leaves the
        // trip unchanged.
        if (MasterApplication.subscriptionExpired && !MasterApplication.premiumUser) {
            AppHelper.getInstance().openSubscribeActivity(context, 11);
            return;
        }

        Trip2 item = getItem(position);
        double etParkingDouble = 0.0D;

        try {
            // Keeps only digits and dots before parsing: "$4.50" becomes 4.5, while empty text or
            // "1.2.3" fails to parse and leaves 0.0.
            String etParkingString = etParking.getText().toString().replaceAll("[^\\d.]", "");
            etParkingDouble = Double.parseDouble(etParkingString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setParking(etParkingDouble);

        double etTollsDouble = 0.0D;
        try {
            String etTollsString = etTolls.getText().toString().replaceAll("[^\\d.]", "");
            etTollsDouble = Double.parseDouble(etTollsString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setToll(etTollsDouble);
        item.setMemo(etMemo.getText().toString());

        DebugLog.log("MILEAGELOG4", "llCars.getTag(): " + llCars.getTag().toString());
        // The car is whatever name the tag holds: the trip's stored car, or the last selected or
        // primary car name.
        item.setCar(llCars.getTag().toString());

        item.setType("BUSINESS");

        // The trip object is changed in place, so the adapter's item already carries the new
        // values when it is uploaded.
        AppHelper.getInstance().uploadTrip(context, item);

        // notify the trip list about the classified trip
        Intent in2 = new Intent("MILEAGE_TRACKING_RECEIVER");
        in2.setAction("MILEAGE_TRACKING_RECEIVER");
        DebugLog.log("SWYPE", "sending CLASSIFY_BUSINESS " + getItem(position).getLocal_cache_id());
        // The trip is identified by its local cache id, not by position.
        in2.putExtra("CLASSIFY_BUSINESS", getItem(position).getLocal_cache_id());
        in2.setPackage(context.getPackageName());
        // Unregistered before sending so this row's receiver is gone by the time the list reacts
        // to the classification.
        unregisterTripReceiver(classifyBusinessReceiver, position);
        context.sendBroadcast(in2);
    }

    /**
     * Same flow as classifyBusiness, but the trip is typed PERSONAL and sent with the
     * CLASSIFY_PERSONAL extra.
     */
    private void classifyPersonal(int position, EditText etParking, EditText etTolls, EditText etMemo, LinearLayout llCars, BroadcastReceiver classifyBusinessReceiver, View v) {
        if (MasterApplication.subscriptionExpired && !MasterApplication.premiumUser) {
            AppHelper.getInstance().openSubscribeActivity(context, 11);
            return;
        }

        Trip2 item = getItem(position);

        double etParkingDouble = 0.0D;
        try {
            String etParkingString = etParking.getText().toString().replaceAll("[^\\d.]", "");
            etParkingDouble = Double.parseDouble(etParkingString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setParking(etParkingDouble);

        double etTollsDouble = 0.0D;
        try {
            String etTollsString = etTolls.getText().toString().replaceAll("[^\\d.]", "");
            etTollsDouble = Double.parseDouble(etTollsString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setToll(etTollsDouble);
        item.setMemo(etMemo.getText().toString());

        // The tag is never null here because getView always sets it, at least to "".
        item.setCar(llCars.getTag().toString());

        item.setType("PERSONAL");
        AppHelper.getInstance().uploadTrip(context, item);

        // notify the trip list about the classified trip
        Intent in2 = new Intent("MILEAGE_TRACKING_RECEIVER");
        in2.setAction("MILEAGE_TRACKING_RECEIVER");
        in2.putExtra("CLASSIFY_PERSONAL", getItem(position).getLocal_cache_id());
        in2.setPackage(context.getPackageName());
        unregisterTripReceiver(classifyBusinessReceiver, position);
        context.sendBroadcast(in2);
    }

    private void showDeleteDialog(int position, CardView cv, BroadcastReceiver classifyBusinessReceiver, View v) {
        // Built on the tapped view's root context rather than the adapter's context.
        AlertDialog alertDialog = new AlertDialog.Builder(v.getRootView().getContext())
                .setIcon(R.drawable.ic_delete_forever_red_24dp)
                .setTitle(MainActivity.styleText(MainActivity.textStyle, "Are you sure to delete this trip?"))
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, "NO, CANCEL"), (dialog, which) -> {
                    // The positive button is the cancel choice; deleting is on the negative
                    // button.
                    dismissDialog(dialog, which);
                })
                .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, "YES, DELETE"), (dialog, which) -> {
                    confirmDelete(position, cv, classifyBusinessReceiver, dialog, which);
                })

                .create();
        // A failure to show the dialog is logged instead of crashing the list.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog, hands the trip's cache id and email to AppHelper, then animates the card
     * away before telling the list.
     */
    private void confirmDelete(int position, CardView cv, BroadcastReceiver classifyBusinessReceiver, DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppHelper.getInstance().sendTrackingData(context, getItem(position).getLocal_cache_id(), getItem(position).getEmail());

        // After a 50 ms delay the card fades, shrinks to nothing and slides 400 px right and down
        // over 180 ms; the delete broadcast is sent only when that animation ends.
        cv.animate().alpha(0.1f).scaleY(0).scaleX(0).setStartDelay(50).setDuration(180).translationX(400).translationY(400).withEndAction(() -> sendDeleteTrip(position, classifyBusinessReceiver)).start();
    }

    private void sendDeleteTrip(int position, BroadcastReceiver classifyBusinessReceiver) {
        Intent in2 = new Intent("MILEAGE_TRACKING_RECEIVER");
        in2.setAction("MILEAGE_TRACKING_RECEIVER");
        // Unlike classification, deletion identifies the trip by its row position.
        in2.putExtra("DELETE_TRACKING_TRIP_POS", position);
        in2.setPackage(context.getPackageName());
        unregisterTripReceiver(classifyBusinessReceiver, position);
        context.sendBroadcast(in2);
    }

    /**
     * Only closes the dialog; a failure to dismiss is logged.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the user picked NO, do nothing
    }

    /**
     * Removes a row's receiver; Android throws if the receiver is not registered, so the exception
     * is caught, making repeated calls for the same receiver harmless.
     */
    private void unregisterTripReceiver(BroadcastReceiver classifyBusinessReceiver, int position) {
        try {
            DebugLog.log("MILEAGERECEIV", "unregisterReceiver " + position);
            context.unregisterReceiver(classifyBusinessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge that lets other classes holding an adapter reach the private classifyBusiness.
     */
    public static void callClassifyBusiness(MileageTripAdapter mileageTripAdapter, int position, EditText etParking, EditText etTolls, EditText etMemo, LinearLayout llCars, BroadcastReceiver classifyBusinessReceiver, View v) {
        mileageTripAdapter.classifyBusiness(position, etParking, etTolls, etMemo, llCars, classifyBusinessReceiver, v);
    }

    /**
     * Static bridge to the private showRouteMode.
     */
    public static void callShowRouteMode(MileageTripAdapter mileageTripAdapter, ImageView ivRouteBtn, ImageView ivEditSpecsBtn, ImageView ivEditCar, MapView map, LinearLayout llEditSpecs, LinearLayout llEditCar, View v) {
        mileageTripAdapter.showRouteMode(ivRouteBtn, ivEditSpecsBtn, ivEditCar, map, llEditSpecs, llEditCar, v);
    }

    /**
     * Package-level bridge to unregisterTripReceiver, used by the row receiver when the car list
     * is cancelled.
     */
    static void callUnregisterReceiver(MileageTripAdapter mileageTripAdapter, BroadcastReceiver classifyBusinessReceiver, int position) {
        mileageTripAdapter.unregisterTripReceiver(classifyBusinessReceiver, position);
    }
}
