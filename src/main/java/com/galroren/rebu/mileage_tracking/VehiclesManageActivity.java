/*
 * Shows the user's vehicles from a server request, with one primary slot and a list of other
 * vehicles, and opens an edit screen when a vehicle is tapped. onCreate binds the views, registers
 * a receiver for updated lists, wires the add and back buttons and then calls loadVehicles.
 * loadVehicles finds the user's email in one of two preference stores and posts an encrypted
 * request on a background task. A response that looks like a JSON array goes to renderCarList,
 * which is also what the receiver calls. The loading, no-vehicles and vehicles layouts are
 * switched between as each of these steps finishes.
 */
package com.galroren.rebu.mileage_tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.data2.AppHelper;
import app.log.DebugLog;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclesManageActivity extends AppCompatActivity {
    FrameLayout loadingLayout;
    LinearLayout noVehiclesLayout, vehiclesLayout;
    CardView addCarCard, primaryCarCard,  otherCarsCard;
    FrameLayout primaryCarContainer;
    LinearLayout otherCarsContainer;
    ImageView backButton;
    BroadcastReceiver carListReceiver;
    /**
     * Replaced by each renderCarList call, so it holds whichever list was parsed last, from the
     * server or from the receiver.
     */
    JSONArray carList;
    TextView otherVehiclesLabel ;



    /**
     * This screen does not reload when it resumes, so its list only changes through the receiver
     * registered in onCreate.
     */
    private void onAddCarClicked(View view)
    {
        Intent intent = new Intent(VehiclesManageActivity.this , AddMyCarActivity.class);

        startActivity(intent);
    }

    private void onBackClicked(View view)
    {
        finish();
    }

    /**
     * The vehicle id comes from the tag of view, which renderCarList sets to the row's "id"
     * string; the cast relies on that tag being a String.
     */
    private void openEditCar(View view, String carMake, String carModel, String carYear, boolean isPrimary, View clickedView)
    {
        Intent intent = new Intent(VehiclesManageActivity.this , EditMyCarActivity.class);
        intent.putExtra("vehicle_id", (String) view.getTag() );
        intent.putExtra("make", carMake);
        intent.putExtra("model", carModel);
        intent.putExtra("year", carYear);
        intent.putExtra("primary", isPrimary );
        startActivity(intent);

    }



    /**
     * The email is looked up in quick_load first. If it is absent there, the lookup falls back to
     * MasterApplication.prefs, creating that store if it is null. If neither store has the key,
     * the email stays "" and the request is still sent with it.
     */
    private void loadVehicles()
    {
        String userEmail = "";
        SharedPreferences quickLoadPrefs = getSharedPreferences("quick_load", Context.MODE_PRIVATE);



        boolean hasQuickLoadEmail = quickLoadPrefs.contains(  "com.galroren.rebu.UserProfileEmail" );
        if ( !hasQuickLoadEmail) {
            if (MasterApplication.prefs == null)
                MasterApplication.prefs = VehiclesManageActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            boolean  hasEmail = MasterApplication.prefs.contains("com.galroren.rebu.UserProfileEmail");
            // The email is copied into quick_load only when it was found, so later calls take the
            // quick_load branch, and a missing email is looked up again next time.
            if ( hasEmail  ) {

                userEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");

                // copy the email from MasterApplication.prefs to the quick_load preferences
                quickLoadPrefs.edit()
                        .putString(  "com.galroren.rebu.UserProfileEmail" , userEmail)
                        .apply();
            }
        }
        else  {
            userEmail = quickLoadPrefs.getString(  "com.galroren.rebu.UserProfileEmail" , "" );

        }

        // The anonymous task below can only capture an effectively final local.
        final String finalEmail = userEmail;

        // onPreExecute and onPostExecute run on the main thread and doInBackground runs off it.
        // The two fields carry the outcome from the background step to onPostExecute.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            String responseText = "";
            boolean requestFailed = false;
            @Override
            protected Void doInBackground(Void... params ) {

                JSONObject jo = null;

                try
                {
                    jo = new JSONObject();
                    jo.put( "android_id" , AppHelper.getInstance().getAndroidId(VehiclesManageActivity.this ));
                    jo.put( "email" , finalEmail );
                }
                catch (JSONException je)
                {
                    je.printStackTrace();
                }

                // A connect timeout of 10 seconds or a read timeout of 40 seconds surfaces as an
                // IOException and takes the requestFailed path.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .build();

                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

                // The body is form-encoded with a single field, json, holding the encrypted JSON
                // object with android_id and email.
                String encodedString = AppHelper.getInstance().encryptPayload( jo.toString() );
                String jsonStr = "json=" + encodedString;

                // When this check returns true, no request is made: responseText stays "" and
                // requestFailed stays false, so onPostExecute neither shows the toast nor renders.
                if (AppHelper.getInstance().isProxyEnabled( getApplicationContext() )  )
                {
                    return  null;
                }


                // The endpoint is kept in URL-safe Base64 and decoded to UTF-8 text at call time.
                String url = new String( Base64.decode(  MainActivity.sGetVehicleList() , Base64.URL_SAFE  ), StandardCharsets.UTF_8 );
                RequestBody body = RequestBody.create(mediaType, jsonStr);
                // The headers carry the app version code, the country code, an Authorization value
                // prefixed with "Token " and an encrypted Key token built by AppHelper.
                Request request = new Request.Builder()
                        .addHeader("app_version",	AppHelper.getInstance().getVersionCode2(getPackageManager() , getPackageName() ) )
                        .addHeader("country",  MasterApplication.countryCode) // NOT ENCRYPTED
                        .url( url )
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader( "Key" , AppHelper.getInstance().buildEncryptedToken(getApplicationContext()) )
                        .build();

                DebugLog.log( "MILEAGELOG3" , "data sent: " + jo.toString() );

                try {
                    Response response = client.newCall(request).execute();


                    // Whatever body the server returns is decrypted here. Whether it gets rendered
                    // is decided later by the bracket check in onPostExecute.
                    responseText = response.body().string();

                    if (responseText != null)
                    {
                        responseText = AppHelper.getInstance().decryptString(responseText);
                    }

                } catch (IOException e) {
                    requestFailed = true;
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                DebugLog.log("MILEAGELOG3", "manage vhi: " + responseText.toString());

                // onPreExecute already hid the other two layouts, so after a failure the screen
                // shows only the toast.
                if (requestFailed) {
                    loadingLayout.setVisibility( View.GONE);
                    Toast.makeText(VehiclesManageActivity.this, "Unable to load vehicles. Please try again.", Toast.LENGTH_LONG).show();
                }

                // This is a cheap filter: a body like [{"id":"7",...}] reaches renderCarList,
                // while text lacking either bracket is ignored. Bracketed text that is not a valid
                // array fails to parse and is caught in renderCarList.
                if (responseText != null && responseText.contains("[") && responseText.contains("]")) {
                    renderCarList(responseText);
                }

                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {

                loadingLayout.setVisibility( View.VISIBLE);
                noVehiclesLayout.setVisibility( View.GONE);
                vehiclesLayout.setVisibility( View.GONE);

                // When no country code is known yet, loadSessionToken runs on the main thread
                // before the request and its country header are built.
                if ( MasterApplication.countryCode == null || MasterApplication.countryCode.equals("")  )
                    AppHelper.getInstance().loadSessionToken(VehiclesManageActivity.this);

                super.onPreExecute();
            }
        };

        task.execute();
    }

    /**
     * Each array element must have a boolean "primary" and the strings make, model, year and id. A
     * missing key throws a JSONException, which is caught at the end; the rows added so far stay,
     * and the layouts keep the visibility they had.
     */
    private void renderCarList( String carListStr  )
    {
        try {
            carList = new JSONArray(  carListStr);

            if ( carList.length() == 0 )
            {
                noVehiclesLayout.setVisibility( View.VISIBLE);
                loadingLayout.setVisibility( View.GONE);
                vehiclesLayout.setVisibility( View.GONE);
            }
            else {
                // Both containers are cleared first so that a second render, such as one from the
                // receiver, replaces the rows instead of adding to them.
                primaryCarContainer.removeAllViews();
                otherCarsContainer.removeAllViews();

                for (int index = 0; index < carList.length(); index++) {
                    JSONObject myCar = carList.getJSONObject(index);

                    boolean isPrimary = myCar.getBoolean("primary");
                    android.view.View myCarItem;

                    // Inflating against the target container gives the row matching layout params;
                    // attachToRoot is false because the row is added explicitly further down.
                    if ( isPrimary )
                        myCarItem = LayoutInflater.from(VehiclesManageActivity.this).inflate( R.layout.car_list_mt , primaryCarContainer , false );
                    else myCarItem = LayoutInflater.from(VehiclesManageActivity.this).inflate( R.layout.car_list_mt , otherCarsContainer , false );

                    TextView carName =  myCarItem.findViewById(R.id.tvCarName);
                    // With make "M", model "X" and year "Y" this shows "M X Y"; with make "" the
                    // text " X Y" trims to "X Y".
                    carName.setText(
                            ( myCar.getString("make") + " " + myCar.getString("model") + " " + myCar.getString("year") ).trim() );
                    myCarItem.setTag( myCar.getString("id") );

                    // These per-iteration locals are effectively final, so each row's lambda
                    // captures its own make, model, year and primary flag.
                    String carMake = myCar.getString("make");
                    String carModel = myCar.getString("model");
                    String carYear = myCar.getString("year");
                    View.OnClickListener carClickListener = clickedView -> openEditCar(myCarItem, carMake, carModel, carYear, isPrimary, clickedView);

                    myCarItem.setOnClickListener( carClickListener );

                    // Primary vehicles go into the FrameLayout slot and all others into the
                    // LinearLayout list.
                    if ( isPrimary) {
                        primaryCarContainer.addView( myCarItem );
                    }
                    else     otherCarsContainer.addView(myCarItem);

                }

                noVehiclesLayout.setVisibility( View.GONE);
                loadingLayout.setVisibility( View.GONE);
                vehiclesLayout.setVisibility( View.VISIBLE);

                // A list whose only vehicle is primary leaves otherCarsContainer empty, so the
                // other-vehicles card and its label are hidden.
                if ( otherCarsContainer.getChildCount() > 0)
                {
                    otherCarsCard.setVisibility(View.VISIBLE);
                    otherVehiclesLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    otherCarsCard.setVisibility(View.GONE);
                    otherVehiclesLabel.setVisibility(View.GONE);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles_manage);

        loadingLayout = findViewById(R.id.flLoadingVehicles);
        noVehiclesLayout = findViewById(R.id.llNoVehicles);
        vehiclesLayout = findViewById(R.id.llVehicles);
        backButton = findViewById(R.id.ivBack);
        addCarCard = findViewById(R.id.cvAddCar);
        otherVehiclesLabel  = findViewById(R.id.tvOtherVehicles);

        primaryCarCard = findViewById(R.id.cvPrimaryVehicle);
        otherCarsCard = findViewById(R.id.cvOtherVehicles);

        primaryCarContainer = findViewById(R.id.flPrimaryVehicle);
        otherCarsContainer = findViewById(R.id.flOtherVehicles);
        otherVehiclesLabel  = findViewById(R.id.tvOtherVehicles);


        // The new list arrives as a JSON string in the NEW_CAR_LIST extra and is rendered
        // directly, without asking the server again. A missing extra or the value "cancelled"
        // leaves the screen as it is.
        carListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String newCarListStr = intent.getStringExtra("NEW_CAR_LIST");

                if (newCarListStr == null || newCarListStr.equals("cancelled")) return;

                renderCarList( newCarListStr );
            }
        };



        IntentFilter filter = new IntentFilter("MILEAGE_EDITING_CAR_LIST_CHANGED");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver. It is
        // registered before loadVehicles runs and unregistered in onDestroy.
        ContextCompat.registerReceiver(this, carListReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        addCarCard.setOnClickListener( view -> {
            VehiclesManageActivity.this.onAddCarClicked(view );
        });
        backButton.setOnClickListener( view ->
        {
            VehiclesManageActivity.this.onBackClicked(view);
        });
        // This is the only place the server list is requested, once per creation of the activity.
        loadVehicles();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and that exception is
        // caught and only printed.
        if (carListReceiver != null) {
            try {
                unregisterReceiver(carListReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver was not registered, can ignore or log
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
