/*
 * Presents an animated tutorial screen that advertises map sponsorship. On resume, an entrance
 * animation builds the intro. Once it finishes, the thumbs-up image launches a sample run: it
 * shrinks the intro away, zooms a non-interactive GoogleMap to the stored position and drops a
 * sample marker. Tapping that marker unrolls a sponsor card filled with sample strings and contact
 * buttons, and its drive button hands the marker's coordinates to openNavigation. The boolean
 * fields cardShown, isAnimating, isIdle and priceVisible are shared state that the click handlers,
 * dismissCard, resetView and onBackPressed read and rewrite to decide the next step. Coordinates
 * come from MasterApplication.maxSpeed as latitude and MasterApplication.totalDistance as
 * longitude, where a value strictly between -0.001 and 0.001 counts as not yet known.
 */
package com.galroren.rebu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Timer;
import java.util.TimerTask;

import app.data2.AppHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.log.DebugLog;
import app.log.DensityBuckets;

/**
 * Registers itself through getMapAsync in onCreate, so onMapReady runs once the map object exists;
 * googleMap is null until then, and the code that touches it in resetView's end action and in
 * playSampleAnimation's camera step relies on it having arrived.
 */
public class SponsorActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Receives the lifecycle calls this activity forwards by hand from onCreate, onResume,
     * onPause, onLowMemory and onDestroy, as MapView requires of its host.
     */
    MapView mapView;
    /**
     * Assigned in onMapReady and null before that callback fires.
     */
    GoogleMap googleMap;

    ImageView onlyMapImage, bigMarkerImage, thumbsUpImage,
    rebuTextImage, pressHintArrow, secondPressHintArrow;

    TextView adsTextView, descriptionText, descriptionText2;
    LinearLayout buttonsLayout, pressHintLayout, secondPressHintLayout;

    FrameLayout whiteFrame, contentFrame;

    Button createButton, visualizeButton, createAdButton;
    Button backButton;
    ConstraintLayout sponsorCardLayout;

    ConstraintLayout priceLayout;
    /**
     * Guards onResume so the entrance animation plays only the first time this instance resumes,
     * not again after returning from another screen.
     */
    boolean entranceAnimated = false;
    /**
     * Becomes true only when the last entrance animation ends, at 3500 ms delay plus 1050 ms
     * duration, about 4.55 s after the first resume; until then the thumbs-up tap is ignored.
     */
    Boolean adReady = false;
    /**
     * True when the intro is on screen with nothing in motion; the thumbs-up tap requires it, and
     * onBackPressed finishes the activity only in this state.
     */
    Boolean isIdle=true;

    /**
     * True while the sponsor card is open; a map tap or back press then dismisses the card before
     * anything else.
     */
    Boolean cardShown=false;
    /**
     * True from the start of the sample run until the card settles; onBackPressed uses it to run
     * resetView instead of finishing.
     */
    Boolean isAnimating=false;
    Boolean waitingForLocation=false;
    /**
     * Kept so onDestroy can cancel a location poll that is still waiting for a non-zero position.
     */
    Timer locationTimer;

    /**
     * Position of the last tapped marker; the card's drive button passes these to openNavigation.
     */
    double sponsorLatitude=0, sponsorLongitude=0;
    /**
     * Set when the second background fade ends and not cleared anywhere in this class, so later
     * sample runs neither start nor apply that fade again.
     */
    Boolean colorAnimationDone=false;

    private static void onCreateAdClick(View v) {

    }

    /**
     * True while the price panel is slid in over the description; read by onBackPressed and by the
     * thumbs-up tap.
     */
    Boolean priceVisible=false;

    /**
     * Stores the map, applies the day style from a raw resource and turns off the map's controls
     * and gestures so it acts as a static backdrop. If a position is already known the camera
     * jumps there at zoom 13.5 right away; the load callback below then either moves it again or
     * starts polling.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(SponsorActivity.this, R.raw.tutorial_day));

        // A value strictly between -0.001 and 0.001 is treated as no location yet; for example
        // 0.0005 fails both tests and skips this early camera move.
        if(MasterApplication.maxSpeed >= 0.001 || MasterApplication.maxSpeed <= -0.001) {

            DebugLog.log("DLATTT","dLat: " + MasterApplication.maxSpeed);

            final CameraPosition startPosition = new CameraPosition.Builder().target(new LatLng(MasterApplication.maxSpeed,
                    MasterApplication.totalDistance)).zoom(13.5f).build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(startPosition));
        }

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(1);
        googleMap.setIndoorEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);

        DebugLog.log("DLATTT4", "MAP READY");
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override public void onMapLoaded() {
                DebugLog.log("DLATTT4", "MAP LOADED");

                // The same threshold inverted: with no position yet, a Timer checks every 300 ms
                // after a first delay of 200 ms until one appears.
                if(MasterApplication.maxSpeed < 0.001 && MasterApplication.maxSpeed > -0.001) {
                    // Wait until a location is known before moving the camera.
                    final Timer timer = locationTimer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's background thread, so the camera move and
                            // background fade below are posted to the main looper, where GoogleMap
                            // calls and animators belong.
                            if (MasterApplication.maxSpeed >= 0.001 || MasterApplication.maxSpeed <= -0.001) {

                                DebugLog.log("DLATTT1", "dLat: " + MasterApplication.maxSpeed);

                                final CameraPosition position = new CameraPosition.Builder().target(new LatLng(MasterApplication.maxSpeed,
                                        MasterApplication.totalDistance)).zoom(13.5f).build();

                                Handler mHandler = new Handler(Looper.getMainLooper());
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        waitingForLocation = false;
                                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                                        animateBackground();
                                    }
                                });
                                // Cancelling from inside the task stops polling after the first
                                // usable reading, so the camera move and fade happen once.
                                timer.cancel();
                            }
                        }
                    }, 200, 300);
                } else {
                    // Position already known when the tiles finish loading: move at the slightly
                    // closer zoom 13.75 and start the background fade immediately.
                    DebugLog.log("DLATTT4", "dLat: " + MasterApplication.maxSpeed);
                    final CameraPosition position = new CameraPosition.Builder().target(new LatLng(MasterApplication.maxSpeed,
                            MasterApplication.totalDistance)).zoom(13.75f).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    animateBackground();
                }
            }
        });

        // Tapping a marker (the sample marker is the only one this class adds) fades out the first
        // press hint, records the marker position and opens the sponsor card.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                pressHintLayout.animate().alpha(0.0f).setDuration(250).setStartDelay(0).setDuration(250).

                        withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                pressHintLayout.setVisibility(View.INVISIBLE);

                            }
                        }).start();

                // Stored before showSponsorDetails so the drive button wired up there navigates to
                // this marker.
                sponsorLatitude = marker.getPosition().latitude;
                sponsorLongitude = marker.getPosition().longitude;
                showSponsorDetails();
                // Set at once rather than after the card's delayed fill, so a map tap or back
                // press during the 1100 + 380 = 1480 ms fill already dismisses the card.
                cardShown = true;
                isAnimating = false;

                // Returning false keeps the map's default marker handling, which centers the
                // camera on the marker and opens its info window if it has one.
                return false;
            }
        });

        // A tap anywhere on the map closes an open card, and passing false brings the first press
        // hint back afterwards.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(cardShown) {
                    dismissCard(false);
                }
            }
        });
    }

    /**
     * Picks a navigation app from the settings' choice and the saved "always use" preferences. It
     * always returns null, and values other than 0 to 3 do nothing.
     */
    public Runnable openNavigation(final double latitude, final double longitude){

        // 0: no GPS app active, 1: Google Maps, 2: Waze, 3: both
        switch(AppHelper.getInstance().getNavigationApp()) {

            // Value 0 only shows a long toast and starts no intent.
            case 0:
                Toast.makeText(this, MainActivity.styleText(MainActivity.textStyle,getString(R.string.you_need_gps_app_active)), Toast.LENGTH_LONG).show();
                break;
            case 1:
                // Builds a Google Maps navigation URI with latitude and longitude joined by a
                // comma and restricts the intent to the Maps package; if startActivity throws, a
                // toast asks the user to activate a GPS app.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+latitude+","+longitude);
                Intent gmm = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                gmm.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(gmm);
                }catch(Exception e) {
                    Toast.makeText(this, MainActivity.styleText(MainActivity.textStyle,getString(R.string.activate_at_least_one_gps_app)), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                // Waze deep link carrying the coordinates in the ll parameter, joined by a comma
                // followed by a space, with navigate=yes to start routing.
                String urlWaze = "waze://?ll="+latitude+", "+longitude+"&navigate=yes";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWaze));
                startActivity(intent);

                break;
            case 3:

                // These flags are saved by the dialog below. Google Maps is tested first, so if
                // both are true Google Maps wins, and either one breaks out of the switch before
                // the dialog is built.
                boolean alwaysUseWaze = MasterApplication.prefs.getBoolean("com.galroren.rebu.AlwaysUseWaze", false);
                boolean alwaysUseGoogleMaps = MasterApplication.prefs.getBoolean("com.galroren.rebu.GMaps", false);

                if(alwaysUseGoogleMaps) {
                    Uri gmmIntentUri2 = Uri.parse("google.navigation:q="+latitude+","+longitude);
                    Intent gmm2 = new Intent(Intent.ACTION_VIEW, gmmIntentUri2);
                    gmm2.setPackage("com.google.android.apps.maps");
                    startActivity(gmm2);
                    break;
                } else if(alwaysUseWaze) {
                    String urlWaze2 = "waze://?ll="+latitude+", "+longitude+"&navigate=yes";
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWaze2));
                    startActivity(intent2);
                    break;
                }

                // A single checkbox item; its state goes into MainActivity.alwaysUseSelected and
                // is persisted only when a button is then pressed.
                CharSequence[] charSequence = { MainActivity.styleText(MainActivity.textStyle,"Sempre usar esta opção")};

                // The dialog offers Waze as the positive button and Google Maps as the neutral
                // one; the checkbox decides whether the pick is remembered for later calls.
                new AlertDialog.Builder(this)
                        .setTitle(MainActivity.styleText(MainActivity.textStyle,getString(R.string.GPS_app)))
                        .setIcon(android.R.drawable.ic_menu_mylocation)
                        .setMultiChoiceItems(charSequence, null, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Mirrors the checkbox into a static field that both button
                                // handlers read when pressed.
                                if(isChecked)
                                    MainActivity.alwaysUseSelected = true;
                                else
                                    MainActivity.alwaysUseSelected = false;
                            }
                        })
                        .setPositiveButton(MainActivity.styleText(MainActivity.textStyle,"Waze"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Persisting this key makes later calls with choice 3 go straight
                                // to Waze without showing the dialog.
                                if(MainActivity.alwaysUseSelected)
                                    MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.AlwaysUseWaze", true).apply();

                                // The dialog is dismissed only while the activity is still alive;
                                // the Waze intent is started either way.
                                if(!SponsorActivity.this.isFinishing())
                                    dialog.dismiss();

                                String urlWaze2 = "waze://?ll="+latitude+", "+longitude+"&navigate=yes";
                                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWaze2));
                                startActivity(intent2);
                            }

                        })
                        .setNeutralButton(MainActivity.styleText(MainActivity.textStyle,"Google Maps"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    // getApplicationInfo throws when the package is not installed,
                                    // and the catch shows the same toast as the disabled case; the
                                    // preference is saved only when Maps is present and enabled.
                                    ApplicationInfo info = getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
                                    if( info!=null ? info.enabled : false ){

                                        if(MainActivity.alwaysUseSelected)
                                            MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.GMaps", true).apply();

                                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+latitude+","+longitude);
                                        Intent gmm = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        gmm.setPackage("com.google.android.apps.maps");
                                        startActivity(gmm);
                                    }
                                    else {
                                        Toast.makeText(SponsorActivity.this, MainActivity.styleText(MainActivity.textStyle,getString(R.string.need_to_activate_gmaps)), Toast.LENGTH_LONG).show();
                                    }

                                }catch (Exception e) {
                                    Toast.makeText(SponsorActivity.this, MainActivity.styleText(MainActivity.textStyle,getString(R.string.need_to_activate_gmaps)), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                // Placed after the try/catch so the dialog closes whether Maps
                                // started, was disabled or was missing.
                                if (!SponsorActivity.this.isFinishing()) {
                                    dialog.dismiss();
                                }

                            }
                        })
                        .create()
                        .show();

                break;
        }

        return null;
    }

    /**
     * Returns from the sample run or an open card to the intro layout. It closes the card without
     * re-showing the hint, clears the state flags and fades the hints and back button out. In the
     * back button's end action it clears the map, restores the intro views to neutral transforms
     * and fades the texts back in. That restore happens only when the back button is visible,
     * which is the case once the sample run has shown it.
     */
    public void resetView() {

        // Delayed beyond the 250 ms fade below, so the hint disappears after it has faded rather
        // than abruptly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pressHintLayout.setVisibility(View.GONE);
            }
        }, 600);

        createButton.setVisibility(View.VISIBLE);

        // Passing true tells dismissCard not to bring the press hint back 600 ms later.
        if(cardShown) {
            dismissCard(true);
        }

        isIdle = true;
        // The chained assignment clears both flags; with isIdle true, a later back press finishes
        // the activity unless the price panel is open.
        isAnimating = cardShown = false;

        if(pressHintLayout.getVisibility() == View.VISIBLE) {

            pressHintLayout.animate().withLayer().alpha(0f).setDuration(250).setStartDelay(0).start();

        }
        if(secondPressHintLayout.getVisibility() == View.VISIBLE) {

            secondPressHintLayout.animate().withLayer().alpha(0f).setDuration(250).setStartDelay(0).start();
        }

        if(backButton.getVisibility() == View.VISIBLE) {

            backButton.animate().withLayer().alpha(0f).setDuration(250).setStartDelay(0).withEndAction(new Runnable() {
                @Override
                public void run() {

                    backButton.setVisibility(View.GONE);

                    // Removes the sample marker so the next run adds a fresh one.
                    googleMap.clear();

                    // Stops the endlessly repeating blink animations on both hint arrows.
                    pressHintArrow.clearAnimation();
                    secondPressHintArrow.clearAnimation();

                    sponsorCardLayout.setVisibility(View.GONE);

                    // The title views return to offset 0 at alpha 0 and are faded in at the end;
                    // their bounce-in from onResume is not replayed.
                    rebuTextImage.setAlpha(0.f);
                    rebuTextImage.setTranslationX(0.f);
                    rebuTextImage.setVisibility(View.VISIBLE);

                    adsTextView.setAlpha(0.f);
                    adsTextView.setTranslationX(0.f);
                    adsTextView.setVisibility(View.VISIBLE);

                    contentFrame.setAlpha(0.f);

                    onlyMapImage.setAlpha(1.f);
                    onlyMapImage.setTranslationY(0.f);
                    onlyMapImage.setTranslationX(0.f);

                    onlyMapImage.setScaleX(1.f);
                    onlyMapImage.setScaleY(1.f);

                    onlyMapImage.setVisibility(View.VISIBLE);

                    bigMarkerImage.setAlpha(1.f);
                    bigMarkerImage.setTranslationY(0.f);
                    bigMarkerImage.setTranslationX(0.f);

                    bigMarkerImage.setScaleX(1.f);
                    bigMarkerImage.setScaleY(1.f);

                    bigMarkerImage.setVisibility(View.VISIBLE);

                    thumbsUpImage.setAlpha(1.f);
                    thumbsUpImage.setTranslationY(0.f);
                    thumbsUpImage.setTranslationX(0.f);

                    thumbsUpImage.setScaleX(1.f);
                    thumbsUpImage.setScaleY(1.f);

                    thumbsUpImage.setRotation(0.f);

                    thumbsUpImage.setVisibility(View.VISIBLE);

                    descriptionText.setAlpha(0.f);
                    descriptionText.setTranslationY(0.f);
                    descriptionText.setTranslationX(0.f);

                    descriptionText.setVisibility(View.VISIBLE);

                    buttonsLayout.setAlpha(0.f);
                    buttonsLayout.setTranslationY(0.f);
                    buttonsLayout.setTranslationX(0.f);

                    buttonsLayout.setVisibility(View.VISIBLE);

                    descriptionText2.setAlpha(0.f);
                    descriptionText2.setTranslationY(0.f);
                    descriptionText2.setTranslationX(0.f);

                    descriptionText2.setScaleX(1.f);
                    descriptionText2.setScaleY(1.f);
                    descriptionText2.setRotation(0.f);

                    descriptionText2.setVisibility(View.VISIBLE);

                    // All six fades start together with a 250 ms duration, so the intro reappears
                    // within a quarter second.
                    rebuTextImage.animate().withLayer().alpha(1.0f).setDuration(250).setStartDelay(0).start();
                    adsTextView.animate().withLayer().alpha(1.0f).setDuration(250).setStartDelay(0).start();
                    contentFrame.animate().withLayer().alpha(1.0f).setDuration(250).setStartDelay(0).start();
                    descriptionText.animate().withLayer().alpha(1.0f).setDuration(250).setStartDelay(0).start();
                    buttonsLayout.animate().withLayer().alpha(1.0f).setDuration(250).setStartDelay(0).start();
                    descriptionText2.animate().withLayer().alpha(1.0f).setDuration(250).setStartDelay(0).start();

                }
            }).start();
        }
    }

    /**
     * Fades whiteFrame's background between two color resources over 2500 ms using ARGB
     * interpolation, so alpha and each color channel blend separately. It is called once the map
     * has a position.
     */
    public void animateBackground() {

        final ValueAnimator colorAnimation = ValueAnimator.ofArgb(ContextCompat.getColor(this,
                R.color.sponsor_backgr), ContextCompat.getColor(this, R.color.sponsor_backgr_after));

        colorAnimation.setDuration(2500);
        colorAnimation.setInterpolator(new FastOutSlowInInterpolator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                whiteFrame.setBackgroundColor((int)animator.getAnimatedValue());
            }

        });

        // Started through a main-looper post so the animator always begins on the UI thread,
        // whichever thread calls this method.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                colorAnimation.start();
            }
        });
    }


    /**
     * Runs the sample ad. The intro views leave in a staggered chain: texts over 600 ms, the
     * thumbs-up over 300 ms, the big marker from 280 ms and the map image from 580 ms. When the
     * map image is gone, the background darkens further, the back button appears and the camera
     * flies to the stored position. A marker icon chosen for the screen density is then placed
     * there, and 600 ms later the press hint and its blinking arrow invite a tap.
     */
    public void playSampleAnimation() {

        // Together with isIdle=false, this stops the thumbs-up listener from starting an
        // overlapping run.
        thumbsUpImage.setClickable(false);
        isIdle = false;
        isAnimating = true;
        cardShown = false;

        Integer[] densitiesArray = DensityBuckets.DENSITIES;
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int densityDpi = metrics.densityDpi;
        int offset = 0;

        // Pick the supported density closest to the device density.
        for(Integer density : densitiesArray) {
            if(metrics.densityDpi == density) {
                densityDpi = density.intValue();
                offset = 0;
                break;
            } else if(offset == 0) {
                offset = metrics.densityDpi - density.intValue();
            } else {
                int new_offset = metrics.densityDpi - density.intValue();
                // Compares absolute distances; on a tie the earlier bucket is kept because the
                // test is strict.
                if ((new_offset >= 0 ? new_offset : -new_offset) < (offset >= 0 ? offset : -offset)) {
                    offset = new_offset;
                }
            }
        }

        // offset is the device value minus the chosen bucket, so subtracting it lands on the
        // bucket. With buckets 240 and 320 and a device at 300, the first pass sets offset to 60,
        // the second finds -20 closer, and 300 - (-20) gives 320. On an exact match offset is 0
        // and the device value stands, and an empty array also leaves it unchanged.
        densityDpi -= offset;

        // The field name is the fixed prefix joined to the chosen dpi, for example ending in _320
        // when the loop picks 320.
        String colorName = "zz100000_" + String.valueOf(densityDpi);

        DebugLog.log("DPIIIIIIIIIII", colorName);

        // The marker icon's resource id is looked up by this composed field name on R.drawable,
        // so a field must exist for every density the loop can produce.
        final int drawableId = AppHelper.getInstance().readStaticIntField(colorName, R.drawable.class);

        // The title views slide 450 px to opposite sides and the descriptions and buttons drop 600
        // px, all fading over 600 ms.
        rebuTextImage // animate out
                .animate()
                .withLayer()
                .translationX(-450.f)
                .alpha(0.f)
                .setInterpolator(new LinearInterpolator())
                .setStartDelay(0)
                .setDuration(600)
                .start();

        adsTextView
                .animate()
                .withLayer()
                .translationX(450.f)
                .alpha(0.f)
                .setInterpolator(new LinearInterpolator())
                .setStartDelay(0)
                .setDuration(600)
                .start();

        descriptionText
                .animate()
                .withLayer()
                .translationY(600f)
                .alpha(0.f)
                .setInterpolator(new LinearInterpolator())
                .setStartDelay(0)
                .setDuration(600)
                .start();

        descriptionText2
                .animate()
                .withLayer()
                .translationY(600f)
                .alpha(0.f)
                .setInterpolator(new LinearInterpolator())
                .setStartDelay(0)
                .setDuration(600)
                .start();

        buttonsLayout
                .animate()
                .withLayer()
                .translationY(600f)
                .alpha(0.f)
                .setInterpolator(new LinearInterpolator())
                .setStartDelay(0)
                .setDuration(600)
                .start();

        thumbsUpImage
                .animate()
                .withLayer()
                .rotation(90f)
                .alpha(0.f)
                .scaleX(0f)
                .scaleY(0f)
                .setInterpolator(new LinearInterpolator())
                .setStartDelay(0)
                .setDuration(300)
                .start();

        // The big marker starts at 280 ms, just before the 300 ms thumbs-up exit ends, and the map
        // image follows at 580 ms as the marker finishes, so the intro collapses back to front.
        bigMarkerImage
                .animate()
                .withLayer()
                .scaleX(0f)
                .scaleY(0f)
                .translationY(100f)
                .setInterpolator(new AnticipateInterpolator())
                .setStartDelay(280)
                .setDuration(300)
                .start();

        onlyMapImage
                .animate()
                .withLayer()
                .scaleX(0f)
                .scaleY(0f)
                .setInterpolator(new AnticipateInterpolator())
                .setStartDelay(580)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        // Second background stage, from the color the first fade ended on to a
                        // third color over 800 ms.
                        final ValueAnimator colorAnimation = ValueAnimator.ofArgb(ContextCompat.getColor(SponsorActivity.this,
                                R.color.sponsor_backgr_after),
                                ContextCompat.getColor(SponsorActivity.this,
                                        R.color.sponsor_backgr_after_after));

                        colorAnimation.setDuration(800);
                        colorAnimation.setInterpolator(new FastOutSlowInInterpolator());
                        colorAnimation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                colorAnimationDone = true;
                            }
                        });

                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                // Once the flag is set, no further frames are applied, so the
                                // final color stays fixed.
                                if (!colorAnimationDone)
                                    whiteFrame.setBackgroundColor((int) animator.getAnimatedValue());
                            }

                        });

                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                // Checked again here so a later sample run does not replay this
                                // fade.
                                if (!colorAnimationDone)
                                    colorAnimation.start();

                                // The back button fades in over 300 ms from alpha 0; its
                                // visibility is what resetView checks before restoring the intro.
                                backButton.setAlpha(0.f);
                                backButton.setVisibility(View.VISIBLE);
                                backButton.animate().withLayer().alpha(1f).setDuration(300).setStartDelay(0).start();

                                // The zero-delay post runs on the handler of the current main
                                // thread once the message now being handled has finished.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Without a known position nothing further happens here:
                                        // no camera move, marker or hint, leaving the back button
                                        // and back press as the way out.
                                        if (MasterApplication.maxSpeed >= 0.001 || MasterApplication.maxSpeed <= -0.001) {

                                            DebugLog.log("DLATTT","dLat: " + MasterApplication.maxSpeed);

                                            final CameraPosition position = new CameraPosition.Builder().target(new LatLng(MasterApplication.maxSpeed,
                                                    MasterApplication.totalDistance)).zoom(14.25f).build();

                                            // Animates over 1000 ms to zoom 14.25, closer than the
                                            // 13.5 or 13.75 used when the map loaded.
                                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position),1000,null);

                                            // Anchor (0.5, 1) puts the icon's bottom-center on the
                                            // position, so the tip of the pin marks the spot.
                                            MarkerOptions options = new MarkerOptions().anchor(0.5f,
                                                    1.f)
                                                    .position(new LatLng(MasterApplication.maxSpeed,
                                                            MasterApplication.totalDistance))
                                                    .icon(BitmapDescriptorFactory.fromResource(drawableId));

                                            googleMap.addMarker(options);

                                            // Kept set so a back press while the marker waits for
                                            // a tap runs resetView rather than finishing.
                                            isAnimating = true;
                                            cardShown = false;

                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {

                                                    pressHintLayout.setAlpha(0.0f);
                                                    pressHintLayout.setVisibility(View.VISIBLE);
                                                    pressHintLayout.animate().withLayer().alpha(1.0f).setDuration(250).setStartDelay(0).start();

                                                    // A 160 ms fade repeated without end and reversed
                                                    // each time makes the arrow blink about three times
                                                    // a second until clearAnimation stops it.
                                                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                                    anim.setDuration(160);
                                                    anim.setStartOffset(0);
                                                    anim.setRepeatMode(Animation.REVERSE);
                                                    anim.setRepeatCount(Animation.INFINITE);

                                                    pressHintArrow.setVisibility(View.VISIBLE);
                                                    pressHintArrow.startAnimation(anim);

                                                }
                                            }, 600);
                                        }
                                    }
                                }, 0);

                            }
                        });
                    }
                })
                .start();
    }

    /**
     * Opens the sponsor card. It hides the card's content behind a progress bar, unrolls the card
     * from its top edge, and after 1100 ms swaps the spinner for the sample title, description,
     * address and contact buttons. 380 ms after that, the second hint fades in and the flags
     * settle on cardShown. Views are looked up and listeners reattached on each call.
     */
    public void showSponsorDetails() {

        final ImageView logoImage = findViewById(R.id.imageSponsorLogo_t);
        logoImage.setVisibility(View.INVISIBLE);

        final ProgressBar progressBar = findViewById(R.id.progressSponsor);
        progressBar.setVisibility(View.VISIBLE);

        final LinearLayout descriptionLinearLayout = findViewById(R.id.descrllLayout);
        descriptionLinearLayout.setVisibility(View.INVISIBLE);

        final ConstraintLayout openConstraintLayout = ((ConstraintLayout)findViewById(R.id.sponsorOpenLayout));
        openConstraintLayout.setVisibility(View.INVISIBLE);

        final TextView sponsorAddrText = ((TextView)findViewById(R.id.textSponsorAddress));
        sponsorAddrText.setVisibility(View.GONE);

        final FloatingActionButton website_fab = findViewById(R.id.fabSponsorWebsite);
        website_fab.setVisibility(View.GONE);

        final FloatingActionButton mail_fab = findViewById(R.id.fabSponsorMail);
        mail_fab.setVisibility(View.GONE);

        final FloatingActionButton call_fab = findViewById(R.id.fabSponsorCall);
        call_fab.setVisibility(View.GONE);

        final FloatingActionButton video_fab = findViewById(R.id.fabSponsorVideo);
        video_fab.setVisibility(View.GONE);

        final Button driveButton = findViewById(R.id.drive_sponsor_Button);
        driveButton.setVisibility(View.GONE);

        sponsorCardLayout.setVisibility(View.VISIBLE);

        // Scales Y from 0 to 1 with X fixed and the pivot at the top center, so the card unrolls
        // downward; overshoot tension 3.0 stretches it past full height before it settles.
        ScaleAnimation animation = new ScaleAnimation(
                1f, 1f,
                0f, 1f,
                Animation.RELATIVE_TO_SELF, .5f, // pivotX
                Animation.RELATIVE_TO_SELF, 0);  // pivotY

        animation.setInterpolator(new OvershootInterpolator(3.0f));
        animation.setDuration(350);
        // Fill-after keeps the final scale once the 350 ms run ends.
        animation.setFillAfter(true);
        sponsorCardLayout.setAnimation(animation);

        // The card's content appears 1100 ms after it opens, while the progress bar spins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                progressBar.setVisibility(View.INVISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                descriptionLinearLayout.setVisibility(View.VISIBLE);

                TextView textViewTitle = findViewById(R.id.textSponsorTitle_t);
                textViewTitle.setText(getString(R.string.Business_name));

                TextView textViewDescr = findViewById(R.id.textSponsorDescr_t);
                textViewDescr.setText(getString(R.string.Business_descr));

                mail_fab.setVisibility(View.VISIBLE);
                mail_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String msgForemail = getString(R.string.Hi_wish_to_ad);

                        // ACTION_SENDTO with a mailto Uri limits the chooser to email apps; the
                        // subject is fixed text and the body comes from a string resource.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto","contact@ads-portal.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "rebU - Anúncio");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, msgForemail);

                        startActivity(Intent.createChooser(emailIntent, SponsorActivity.this.getString(R.string.mail_choose)));
                    }
                });

                website_fab.setVisibility(View.VISIBLE);
                website_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse("http://www.ads-portal.example/advertiser");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        // Opens the page as its own document in a separate task that is left out
                        // of history; on ActivityNotFoundException the catch starts a plain view
                        // intent for the same Uri.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(intent);
                        }catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.ads-portal.example/advertiser")));
                        }
                    }
                });

                call_fab.setVisibility(View.VISIBLE);
                call_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL only opens the dialer prefilled with the number and places
                        // no call, so no call permission is needed.
                        Uri phoneNumber =  Uri.parse(getString(R.string.uri_phone_sample));
                        Intent intent = new Intent(Intent.ACTION_DIAL, phoneNumber);
                        startActivity(intent);
                    }
                });

                driveButton.setVisibility(View.VISIBLE);
                driveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the coordinates stored by the marker click listener; the returned
                        // value is ignored.
                        SponsorActivity.this.openNavigation(sponsorLatitude, sponsorLongitude);
                    }
                });

                openConstraintLayout.setVisibility(View.VISIBLE);

                sponsorAddrText.setText(getString(R.string.address_ad_sample));
                sponsorAddrText.setVisibility(View.VISIBLE);

                logoImage.setVisibility(View.VISIBLE);

                // The second hint shows 380 ms after the content, and only then do the flags
                // settle on an open card with nothing animating.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        secondPressHintLayout.setAlpha(0.0f);
                        secondPressHintLayout.setVisibility(View.VISIBLE);

                        secondPressHintLayout.animate().alpha(1.0f).setDuration(500).setStartDelay(0).start();

                        secondPressHintArrow.setAlpha(0.0f);
                        secondPressHintArrow.setVisibility(View.VISIBLE);
                        secondPressHintArrow.animate().alpha(1.0f).setDuration(500).setStartDelay(0).start();

                        isIdle = false;
                        cardShown = true;
                        isAnimating = false;
                    }
                }, 380);
            }
        }, 1100);
    }

    /**
     * Closes the card with the slide_out_up animation shortened to 450 ms and sets it to GONE when
     * that ends, switching the flags to animating at once. With fromANim false, the first press
     * hint and its blinking arrow return 600 ms later, inviting another marker tap. resetView
     * passes true because it is leaving the map view altogether.
     */
    public void dismissCard(boolean fromANim) {

        // Fades the second hint out in 350 ms, shorter than the 450 ms slide.
        secondPressHintLayout.animate().alpha(0.0f).setDuration(350).setStartDelay(0).start();

        isIdle = cardShown = false;
        isAnimating = true;

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        anim.setDuration(450);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                sponsorCardLayout.setVisibility(View.GONE);
            }
        });

        sponsorCardLayout.startAnimation(anim);

        if(!fromANim) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    pressHintLayout.setAlpha(0.0f);
                    pressHintLayout.setVisibility(View.VISIBLE);
                    pressHintLayout.animate().alpha(1.0f).setDuration(250).setStartDelay(0).start();
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(160);
                    anim.setStartOffset(0);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);

                    pressHintArrow.setVisibility(View.VISIBLE);
                    pressHintArrow.startAnimation(anim);

                }
            }, 600);
        }
    }

    /**
     * Logs an analytics event, then slides descriptionText and buttonsLayout left by the width of
     * whiteFrame while priceLayout enters from the right, all over 850 ms with a mild overshoot of
     * tension 0.7. For a 1080 px frame, the price panel moves from 1080 to 0 and the others from 0
     * to -1080. whiteFrame must already be laid out, because a width of 0 would leave every view
     * where it is.
     */
    public void showPricePanel() {

        AppHelper.getInstance().logAnalyticsEvent("saw_sponsor_promotion", SponsorActivity.this);

        priceVisible = true;

        int scrWidth = whiteFrame.getWidth();
        priceLayout.setTranslationX(scrWidth);
        priceLayout.setVisibility(View.VISIBLE);
        Log.d("SPONSANIM", "price width: " + scrWidth);
        OvershootInterpolator interpolator = new OvershootInterpolator(0.7f);

        descriptionText.animate().withLayer().translationX(0 - scrWidth).
                setStartDelay(0).setInterpolator(interpolator).setDuration(850).start();

        priceLayout.animate().withLayer().translationX(0).
                setStartDelay(0).setInterpolator(interpolator).setDuration(850).start();

        buttonsLayout.animate().withLayer().translationX(0 - scrWidth).
                setStartDelay(0).setInterpolator(interpolator).setDuration(850).start();
    }

    /**
     * Reverses showPricePanel. The description and buttons are first pinned at minus the frame
     * width, then all three views slide right over 850 ms, the price panel to plus the width.
     * Pinning first makes the return start from off screen even if the show animation had not
     * finished.
     */
    public void hidePricePanel() {

        priceVisible = false;
        OvershootInterpolator interpolator = new OvershootInterpolator(0.7f);
        int scrWidth = whiteFrame.getWidth();

        descriptionText.setTranslationX(0 - scrWidth);
        buttonsLayout.setTranslationX(0 - scrWidth);

        descriptionText.animate().withLayer().translationX(0).
                setStartDelay(0).setInterpolator(interpolator).setDuration(850).start();

        buttonsLayout.animate().withLayer().translationX(0).
                setStartDelay(0).setInterpolator(interpolator).setDuration(850).start();

        priceLayout.animate().withLayer().translationX(scrWidth).
                setStartDelay(0).setInterpolator(interpolator).setDuration(850).start();
    }

    /**
     * Handles back as a state machine checked in priority order. An open card is dismissed with
     * the hint restored, a running sample is reset to the intro, and an open price panel slides
     * away. Only in the idle intro does the activity finish, and if no flag matches, the press is
     * ignored.
     */
    @Override
    public void onBackPressed() {

        if(cardShown) {
            dismissCard(false);
            cardShown = false;
            // Leaving isAnimating true means the next back press resets the whole sample instead
            // of finishing.
            isAnimating = true;
            isIdle = false;
        } else if(isAnimating) {
            resetView();
            cardShown = false;
            isAnimating = false;
            isIdle = true;
            priceVisible = false;

        } else if(priceVisible) {
            hidePricePanel();
            cardShown = false;
            isAnimating = false;
            isIdle = true;
            priceVisible = false;
        } else if(isIdle) {
            finish();
        }
    }

    /**
     * Inflates the layout, binds views, wires the buttons and starts the MapView; the map itself
     * arrives later through onMapReady. Preferences are opened here if MasterApplication has not
     * done so yet, because the code below reads them straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sponsor);
        overridePendingTransition(R.anim.enter, R.anim.exit);

        DebugLog.log("sbrubles", "sbrubles" + 1871203626);

        mapView = findViewById(R.id.mapViewSponsor);

        rebuTextImage = findViewById(R.id.ivRebuText);
        adsTextView = findViewById(R.id.textAnuncios);
        onlyMapImage = findViewById(R.id.imgOnlyMap);
        bigMarkerImage = findViewById(R.id.imgBigMarker);

        descriptionText = findViewById(R.id.textDescrip);
        descriptionText2 = findViewById(R.id.textDescrip2);

        thumbsUpImage = findViewById(R.id.imgThumbsup);

        buttonsLayout = findViewById(R.id.layButtonsSponsor);

        whiteFrame = findViewById(R.id.frameWhite);

        createButton = findViewById(R.id.btnCreate);
        visualizeButton = findViewById(R.id.btnVisualize);

        sponsorCardLayout = findViewById(R.id.clayoutSponsor_t);

        pressHintLayout = findViewById(R.id.pressHint);
        pressHintArrow = findViewById(R.id.pressHintArrow);

        secondPressHintLayout = findViewById(R.id.pressHint_2);
        secondPressHintArrow = findViewById(R.id.pressHintArrow_2);

        backButton = findViewById(R.id.btnVoltar);

        contentFrame = findViewById(R.id.frameLayout2);

        // On screens not marked large, the description font drops to 16 sp and the content frame
        // is fixed at 140 px; posting defers this until the frame has layout params.
        if(!MainActivity.largeScreen) {
            contentFrame.post(new Runnable() {

                @Override
                public void run() {

                    descriptionText.setTextSize(16f);
                    contentFrame.getLayoutParams().height = 140;
                    contentFrame.requestLayout();
                }
            });
        }

        priceLayout = findViewById(R.id.layoutPriceContinue);
        createAdButton = findViewById(R.id.btnCreateAd);

        if(MasterApplication.prefs == null)
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        createAdButton.setOnClickListener((View v) -> onCreateAdClick(v));

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPricePanel();
            }
        });

        // Starts the sample only from the idle intro, with the price panel closed and the entrance
        // animation finished.
        thumbsUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isIdle && !priceVisible && adReady) {
                    playSampleAnimation();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resetView();
            }
        });

        // The create button is made visible from the second visit on; the first visit only records
        // the flag, so its first-visit visibility comes from the layout or from resetView.
        if(MasterApplication.prefs.getBoolean("com.galroren.rebu.SeenSponsorSample", false)) {
            createButton.setVisibility(View.VISIBLE);
        } else {
            MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.SeenSponsorSample", true).apply();
        }

        // MapView needs the host's lifecycle forwarded by hand; getMapAsync then delivers the map
        // to onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        visualizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the thumbs-up tap, this skips the idle and adReady checks, and it also
                // records the seen flag.
                MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.SeenSponsorSample", true).apply();
                playSampleAnimation();
            }
        });
    }

    /**
     * On the first resume, moves each intro view off its final place and plays a staggered
     * entrance lasting about 4.5 s. The titles bounce in from the sides at 250 ms, the map image
     * fades down at 1500 ms, the big marker pops at 2100 ms, the thumbs-up spins upright at 2700
     * ms, and the texts and buttons rise at 3500 ms. The MapView is resumed every time.
     */
    @Override
    public void onResume() {

        if(!entranceAnimated) {

            entranceAnimated = true;

            // Set all values before the animation starts

            rebuTextImage.setTranslationX(-311f);
            adsTextView.setTranslationX(250f);

            onlyMapImage.setAlpha(0f);
            onlyMapImage.setVisibility(View.VISIBLE);
            onlyMapImage.setTranslationY(-150f);

            bigMarkerImage.setScaleX(0f);
            bigMarkerImage.setScaleY(0f);
            bigMarkerImage.setTranslationY(100f);
            bigMarkerImage.setVisibility(View.VISIBLE);

            thumbsUpImage.setAlpha(0f);
            thumbsUpImage.setRotation(180f);
            thumbsUpImage.setVisibility(View.VISIBLE);

            descriptionText.setAlpha(0f);
            descriptionText.setTranslationY(200f);
            descriptionText.setVisibility(View.VISIBLE);

            descriptionText2.setAlpha(0f);
            descriptionText2.setTranslationY(400f);
            descriptionText2.setVisibility(View.VISIBLE);

            buttonsLayout.setAlpha(0f);
            buttonsLayout.setTranslationY(200f);
            buttonsLayout.setVisibility(View.VISIBLE);

            // Play all visual animations

            rebuTextImage
                    .animate()
                    .withLayer()
                    .setInterpolator(new BounceInterpolator())
                    .setStartDelay(250)
                    .setDuration(1800)
                    .translationX(0f)
                    .start();

            adsTextView
                    .animate()
                    .withLayer()
                    .setInterpolator(new BounceInterpolator())
                    .setStartDelay(250)
                    .setDuration(1800)
                    .translationX(0f)
                    .start();

            onlyMapImage
                    .animate()
                    .withLayer()
                    .setInterpolator(new DecelerateInterpolator())
                    .alpha(1.f)
                    .setStartDelay(1500)
                    .setDuration(900)
                    .translationY(0f)
                    .start();

            bigMarkerImage
                    .animate()
                    .withLayer()
                    .setInterpolator(new OvershootInterpolator(3.f))
                    .scaleY(1f)
                    .scaleX(1f)
                    .translationY(0f)
                    .setStartDelay(2100)
                    .setDuration(1000)
                    .start();

            thumbsUpImage
                    .animate()
                    .withLayer()
                    .setInterpolator(new AnticipateOvershootInterpolator())
                    .alpha(1f)
                    .rotation(0f)
                    .setStartDelay(2700)
                    .setDuration(1000)
                    .translationY(0f)
                    .start();

            descriptionText
                    .animate()
                    .withLayer()
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .alpha(1.f)
                    .translationY(0.f)
                    .setStartDelay(3500)
                    .setDuration(900)
                    .start();

            descriptionText2
                    .animate()
                    .withLayer()
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .alpha(1.f)
                    .translationY(0.f)
                    .setStartDelay(3500)
                    .setDuration(990)
                    .start();

            buttonsLayout
                    .animate()
                    .withLayer()
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .alpha(1.f)
                    .translationY(0.f)
                    .setStartDelay(3500)
                    .setDuration(1050)
                    .withEndAction(new Runnable() {
                        // This is the last animation to end (3500 + 1050 ms), so it marks the
                        // whole entrance as finished and unlocks the thumbs-up.
                        @Override
                        public void run() {
                            adReady = true;
                        }
                    })
                    .start();

        }
        mapView.onResume();
        super.onResume();
    }

    /**
     * Forwarded so the MapView pauses with the activity.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Lets the MapView release memory when the system runs low.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Cancels a location timer that is still polling, so its task cannot post camera moves after
     * the activity is gone, then destroys the MapView.
     */
    @Override
    protected void onDestroy() {
        if (locationTimer != null)
            locationTimer.cancel();
        mapView.onDestroy();
        super.onDestroy();
    }
}
