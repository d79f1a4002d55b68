/*
 * Screen for entering a new place to eat: a category spinner, a name, a takeaway box, one-of-four
 * price and one-of-three parking choices, optional weekly hours with two slots per day, and a map
 * whose camera centre becomes the place's coordinates. The price and parking choices are stored
 * only in the buttons' alpha, which validateForm and submitNewPlace read back. Tapping add runs
 * validateForm, shows a confirmation dialog, and on YES calls submitNewPlace. That method appends
 * the record to private_gnv.json under a temporary id, posts an encrypted copy from a background
 * task, and swaps in the id the server returns. validateHours checks the hours panel when back is
 * pressed while that panel is open, and the hosted MapView receives the activity's create, pause,
 * resume and destroy calls.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.adapters.SpinnerItemAdapter;
import app.data2.AppHelper;
import app.log.AddEarningFragment;
import app.log.DebugLog;

import models.SpinnerEntry;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are package-private fields filled by onCreate and bindViews. Every handler below reads
 * them, so both lookups must finish before any click or check-change callback can arrive.
 */
public class AddEatActivity extends AppCompatActivity {
    MapView mapView;
    GoogleMap map;
    Button addButton;
    Button closeButton;
    EditText nameField;
    /**
     * Read only in submitNewPlace, where its checked state is sent as the boolean "takeaway".
     */
    CheckBox takeawayBox;

    /**
     * hoursVisible copies hoursScroll's visibility. Only toggleHours and onBackPressed change it,
     * and onBackPressed uses it to choose between closing the panel and leaving the screen.
     */
    Button defineHoursButton; ScrollView hoursScroll; boolean hoursVisible = false;

    /**
     * At most one price button should sit at alpha 1.0 and scale 1.15; that alpha is the selection
     * itself, with no separate field behind it.
     */
    Button priceButton1, priceButton2, priceButton3, priceButton4;
    /**
     * Same scheme as the price buttons, with three options.
     */
    Button parkButton1, parkButton2, parkButton3;

    /**
     * eatTypes stays null until populateEatTypes runs, and the adapter built from it in onCreate
     * must come after that call.
     */
    Spinner eatTypeSpinner; private SpinnerItemAdapter eatTypeAdapter; private ArrayList<SpinnerEntry> eatTypes;
    /**
     * Starts empty and is replaced by the label of the entry the spinner reports as selected; the
     * label goes into both the confirmation dialog and the "type_name" JSON field.
     */
    SpannableString typeName = new SpannableString("");

    /**
     * Hides the keyboard before the MapView is paused, so it does not stay up over the next
     * screen.
     */
    @Override
    public void onPause() {
        // The keyboard is hidden through nameField's window token, which works no matter which
        // view holds focus; if the service comes back null the step is skipped.
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(
                    nameField.getWindowToken(), 0);
        mapView.onPause();
        super.onPause();
    }

    /**
     * super.onResume runs first and the MapView is resumed after it, the reverse of the order used
     * in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * The MapView is destroyed before super.onDestroy, matching the other forwarded lifecycle
     * calls.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Order matters here. The layout is set first, then views are looked up, MapView.onCreate runs
     * before getMapAsync, bindViews runs before any hour field can be tapped, and the spinner is
     * set up last once eatTypes exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_eat);
        // Enter and exit animations for opening this screen; onBackPressed applies its own pair
        // when leaving.
        overridePendingTransition(R.anim.enter, R.anim.exit);

        mapView = findViewById(R.id.mapView);
        addButton = findViewById(R.id.addEatBtn);
        closeButton = findViewById(R.id.closeBtn);
        nameField = findViewById(R.id.etEatName);
        defineHoursButton = findViewById(R.id.btDefineOurs);
        hoursScroll = findViewById(R.id.svHours);
        takeawayBox = findViewById(R.id.cbTakeaway);

        priceButton1 = findViewById(R.id.brPrice1);
        priceButton2 = findViewById(R.id.brPrice2);
        priceButton3 = findViewById(R.id.brPrice3);
        priceButton4 = findViewById(R.id.brPrice4);

        parkButton1 = findViewById(R.id.brPark1);
        parkButton2 = findViewById(R.id.brPark2);
        parkButton3 = findViewById(R.id.brPark3);

        // Each price and parking button passes a fixed option number to selectPriceOption or
        // selectParkOption.
        priceButton1.setOnClickListener(this::onPrice1Click);
        priceButton2.setOnClickListener(this::onPrice2Click);
        priceButton3.setOnClickListener(this::onPrice3Click);
        priceButton4.setOnClickListener(this::onPrice4Click);

        parkButton1.setOnClickListener(this::onPark1Click);
        parkButton2.setOnClickListener(this::onPark2Click);
        parkButton3.setOnClickListener(this::onPark3Click);

        // MapView needs its own onCreate, with the saved bundle, before getMapAsync is called.
        mapView.onCreate(savedInstanceState);
        
        // Looks up the seven day cards and their controls and wires their handlers; this depends
        // on setContentView having already run.
        bindViews();
        defineHoursButton.setOnClickListener(this::toggleHours);
        addButton.setOnClickListener(this::onAddClicked);

        // map stays null until this callback has run; submitNewPlace reads its camera once set.
        mapView.getMapAsync(this::onMapReady);//Register callback 'onMapReady' when its ready

        // Must run before the adapter is created below, because eatTypes is null until this call
        // fills it.
        populateEatTypes();
        eatTypeSpinner=findViewById(R.id.spinnerEatType);
        eatTypeAdapter = new SpinnerItemAdapter(this, eatTypes);
        eatTypeSpinner.setAdapter(eatTypeAdapter);
        // Spinner reports its first selection once it is laid out, so typeName usually gets the
        // placeholder label before the user picks anything.
        eatTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds SpinnerEntry objects, which makes this cast valid. If the user
                // goes back to the placeholder, typeName takes that label as well.
                SpinnerEntry clickedItem = (SpinnerEntry) parent.getItemAtPosition(position);
                typeName = clickedItem.getLabel();

            }
            // Leaves typeName as it was.
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        } );

    }

    /**
     * Price option n maps to priceButtonN; the four handlers differ only in the number they pass.
     */
    private void onPrice3Click(View v) {
        selectPriceOption(3);
    }

    private void onPrice4Click(View v) {
        selectPriceOption(4);
    }

    private void onPrice2Click(View v) {
        selectPriceOption(2);
    }

    private void onPrice1Click(View v) {
        selectPriceOption(1);
    }

    /**
     * Parking option n maps to parkButtonN.
     */
    private void onPark1Click(View v) {
        selectParkOption(1);
    }

    private void onPark2Click(View v) {
        selectParkOption(2);
    }

    private void onPark3Click(View v) {
        selectParkOption(3);
    }

    /**
     * Each case writes all four buttons, so the previous choice is cleared in the same call; a
     * number outside 1–4 changes nothing. For example, selectPriceOption(2) puts priceButton2 at
     * alpha 1.0 and scale 1.15 and the rest at 0.6 and 1.0, and submitNewPlace then sends price 2.
     */
    private void selectPriceOption(int option) {
        switch (option) {
            case 1:
                priceButton1.setAlpha(1.0f); priceButton1.setScaleX(1.15f); priceButton1.setScaleY(1.15f);
                priceButton2.setAlpha(0.6f); priceButton2.setScaleX(1.0f); priceButton2.setScaleY(1.0f);
                priceButton3.setAlpha(0.6f); priceButton3.setScaleX(1.0f); priceButton3.setScaleY(1.0f);
                priceButton4.setAlpha(0.6f); priceButton4.setScaleX(1.0f); priceButton4.setScaleY(1.0f);
                break;
            case 2:
                priceButton1.setAlpha(0.6f); priceButton1.setScaleX(1.0f); priceButton1.setScaleY(1.0f);
                priceButton2.setAlpha(1.0f); priceButton2.setScaleX(1.15f); priceButton2.setScaleY(1.15f);
                priceButton3.setAlpha(0.6f); priceButton3.setScaleX(1.0f); priceButton3.setScaleY(1.0f);
                priceButton4.setAlpha(0.6f); priceButton4.setScaleX(1.0f); priceButton4.setScaleY(1.0f);
                break;
            case 3:
                priceButton1.setAlpha(0.6f); priceButton1.setScaleX(1.0f); priceButton1.setScaleY(1.0f);
                priceButton2.setAlpha(0.6f); priceButton2.setScaleX(1.0f); priceButton2.setScaleY(1.0f);
                priceButton3.setAlpha(1.0f); priceButton3.setScaleX(1.15f); priceButton3.setScaleY(1.15f);
                priceButton4.setAlpha(0.6f); priceButton4.setScaleX(1.0f); priceButton4.setScaleY(1.0f);
                break;
            case 4:
                priceButton1.setAlpha(0.6f); priceButton1.setScaleX(1.0f); priceButton1.setScaleY(1.0f);
                priceButton2.setAlpha(0.6f); priceButton2.setScaleX(1.0f); priceButton2.setScaleY(1.0f);
                priceButton3.setAlpha(0.6f); priceButton3.setScaleX(1.0f); priceButton3.setScaleY(1.0f);
                priceButton4.setAlpha(1.0f); priceButton4.setScaleX(1.15f); priceButton4.setScaleY(1.15f);
                break;
        }
    }

    /**
     * Works like selectPriceOption over three buttons. The 0.6 and 1.0 alphas must stay on either
     * side of the 0.99 threshold used by validateForm and submitNewPlace.
     */
    private void selectParkOption(int option) {
        switch (option) {
            case 1:
                parkButton1.setAlpha(1.0f); parkButton1.setScaleX(1.15f); parkButton1.setScaleY(1.15f);
                parkButton2.setAlpha(0.6f); parkButton2.setScaleX(1.0f); parkButton2.setScaleY(1.0f);
                parkButton3.setAlpha(0.6f); parkButton3.setScaleX(1.0f); parkButton3.setScaleY(1.0f);
                break;
            case 2:
                parkButton1.setAlpha(0.6f); parkButton1.setScaleX(1.0f); parkButton1.setScaleY(1.0f);
                parkButton2.setAlpha(1.0f); parkButton2.setScaleX(1.15f); parkButton2.setScaleY(1.15f);
                parkButton3.setAlpha(0.6f); parkButton3.setScaleX(1.0f); parkButton3.setScaleY(1.0f);
                break;
            case 3:
                parkButton1.setAlpha(0.6f); parkButton1.setScaleX(1.0f); parkButton1.setScaleY(1.0f);
                parkButton2.setAlpha(0.6f); parkButton2.setScaleX(1.0f); parkButton2.setScaleY(1.0f);
                parkButton3.setAlpha(1.0f); parkButton3.setScaleX(1.15f); parkButton3.setScaleY(1.15f);
                break;
        }
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, counts as hidden and becomes VISIBLE.
     */
    private void toggleHours(View v) {
        if (hoursScroll.getVisibility() != View.VISIBLE) {
            hoursScroll.setVisibility(View.VISIBLE);
        } else {
            hoursScroll.setVisibility(View.GONE);
        }
        // The flag is read back from the view rather than negated, so it always matches what is
        // actually on screen.
        hoursVisible = (hoursScroll.getVisibility() == View.VISIBLE);
    }

    /**
     * While the hours panel is open, back does not leave the screen. It first runs validateHours,
     * and on a failure the warning dialog appears and the panel stays open. On success it only
     * closes the panel, so a second back is needed to finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (hoursVisible) {
            if (!validateHours()) return;
            hoursVisible = false;
            hoursScroll.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            // Set after super.onBackPressed so the slide animations replace the default ones for
            // this exit.
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }

    }

    /**
     * Checks run in order and stop at the first failure, so the user sees only one toast at a
     * time. The hours are not part of this check; they are checked on back instead.
     */
    private boolean validateForm() {
        // Item id 0 means no type was chosen; populateEatTypes puts the "Selecionar tipo"
        // placeholder first.
        if (eatTypeSpinner.getSelectedItemId() == 0) {
            Toast.makeText(this, "Selecione o tipo de lugar para comer", Toast.LENGTH_LONG).show();
            return false;
        }

        // Only an exactly empty string fails this check, so a name made only of spaces passes.
        if (nameField.getText().toString().equals("")) {
            Toast.makeText(this, "Informe um nome para o local", Toast.LENGTH_LONG).show();
            return false;
        }

        // A button counts as chosen only when its alpha is above 0.99, which selectPriceOption
        // sets to 1.0 and the others to 0.6. If none is above 0.99, the user has made no choice.
        if (priceButton1.getAlpha() <= 0.99 && priceButton2.getAlpha() <= 0.99
                && priceButton3.getAlpha() <= 0.99 && priceButton4.getAlpha() <= 0.99) {
            Toast.makeText(this, "Selecione uma das opções de preço do local", Toast.LENGTH_LONG).show();
            return false;
        }

        // Same alpha test over the three parking buttons.
        if (parkButton1.getAlpha() <= 0.99 && parkButton2.getAlpha() <= 0.99
                && parkButton3.getAlpha() <= 0.99) {
            Toast.makeText(this, "Selecione uma das opções de estacionar no local", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Static so it can serve as a method reference with the DialogInterface.OnClickListener
     * signature for the NO button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Nothing is saved or sent from here; submission happens only from the dialog's positive
     * button.
     */
    private void onAddClicked(View v) {
        if (!validateForm()) return;

        String dialogText = "";
        // Concatenation turns typeName into its plain text, so its styling is dropped, and
        // styleText restyles the whole message below. The R.string nName_ and nHour_ values go
        // between the parts unchanged.
        dialogText = dialogText + "Tipo: " + typeName + getString(R.string.nName_) + nameField.getText() + getString(R.string.nHour_) + "\n";

        // Title, message and both buttons all go through MainActivity.styleText with the shared
        // title or text style.
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Data_is_correct_)))
                .setMessage(MainActivity.styleText(MainActivity.textStyle, dialogText))
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.YES_ADD)), this::onAddConfirmed)
                .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.NO)), AddEatActivity::dismissDialog)
                .create();
        dlg.show();



    }

    /**
     * submitNewPlace only starts the background post and returns, so the toast and finish() happen
     * without waiting for the server. The task then carries on after the activity has finished,
     * using AddEatActivity.this for its file access.
     */
    private void onAddConfirmed(DialogInterface dialog, int which) {
        submitNewPlace();
        Toast.makeText(this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.GNV_station_add)), Toast.LENGTH_LONG).show();
        finish();
        dialog.dismiss();
    }

    /**
     * For each day this finds the card, its times layout and arrow, the second-slot toggle row and
     * layout, the four time TextViews and the second-slot label. It then finds the all-day layouts
     * and checkboxes and wires their listeners.
     */
    private void bindViews() {
        daysScroll = findViewById(R.id.svDays);

        layMon = findViewById(R.id.layMon); layMonTimes = findViewById(R.id.layMonTimes); arrowMon = findViewById(R.id.arrowMon);
        layMonOpenSecond = findViewById(R.id.layMonOpenSecond); layMonSecondTime = findViewById(R.id.layMonSecondTime); arrowMonSecondTime = findViewById(R.id.arrowMonSecondTime);
        monOpen1 = findViewById(R.id.MonOpen1); monClose1 = findViewById(R.id.MonClose1); monOpen2 = findViewById(R.id.MonOpen2); monClose2 = findViewById(R.id.MonClose2);
        tvMonOpenSec = findViewById(R.id.tvMonOpenSec);

        layTue = findViewById(R.id.layTue); layTueTimes = findViewById(R.id.layTueTimes); arrowTue = findViewById(R.id.arrowTue);
        layTueOpenSecond = findViewById(R.id.layTueOpenSecond); layTueSecondTime = findViewById(R.id.layTueSecondTime); arrowTueSecondTime = findViewById(R.id.arrowTueSecondTime);
        tueOpen1 = findViewById(R.id.TueOpen1); tueClose1 = findViewById(R.id.TueClose1); tueOpen2 = findViewById(R.id.TueOpen2); tueClose2 = findViewById(R.id.TueClose2);
        tvTueOpenSec = findViewById(R.id.tvTueOpenSec);

        layWed = findViewById(R.id.layWed); layWedTimes = findViewById(R.id.layWedTimes); arrowWed = findViewById(R.id.arrowWed);
        layWedOpenSecond = findViewById(R.id.layWedOpenSecond); layWedSecondTime = findViewById(R.id.layWedSecondTime); arrowWedSecondTime = findViewById(R.id.arrowWedSecondTime);
        wedOpen1 = findViewById(R.id.WedOpen1); wedClose1 = findViewById(R.id.WedClose1); wedOpen2 = findViewById(R.id.WedOpen2); wedClose2 = findViewById(R.id.WedClose2);
        tvWedOpenSec = findViewById(R.id.tvWedOpenSec);

        layThu = findViewById(R.id.layThu); layThuTimes = findViewById(R.id.layThuTimes); arrowThu = findViewById(R.id.arrowThu);
        layThuOpenSecond = findViewById(R.id.layThuOpenSecond); layThuSecondTime = findViewById(R.id.layThuSecondTime); arrowThuSecondTime = findViewById(R.id.arrowThuSecondTime);
        thuOpen1 = findViewById(R.id.ThuOpen1); thuClose1 = findViewById(R.id.ThuClose1); thuOpen2 = findViewById(R.id.ThuOpen2); thuClose2 = findViewById(R.id.ThuClose2);
        tvThuOpenSec = findViewById(R.id.tvThuOpenSec);

        layFri = findViewById(R.id.layFri); layFriTimes = findViewById(R.id.layFriTimes); arrowFri = findViewById(R.id.arrowFri);
        layFriOpenSecond = findViewById(R.id.layFriOpenSecond); layFriSecondTime = findViewById(R.id.layFriSecondTime); arrowFriSecondTime = findViewById(R.id.arrowFriSecondTime);
        friOpen1 = findViewById(R.id.FriOpen1); friClose1 = findViewById(R.id.FriClose1); friOpen2 = findViewById(R.id.FriOpen2); friClose2 = findViewById(R.id.FriClose2);
        tvFriOpenSec = findViewById(R.id.tvFriOpenSec);

        laySat = findViewById(R.id.laySat); laySatTimes = findViewById(R.id.laySatTimes); arrowSat = findViewById(R.id.arrowSat);
        laySatOpenSecond = findViewById(R.id.laySatOpenSecond); laySatSecondTime = findViewById(R.id.laySatSecondTime); arrowSatSecondTime = findViewById(R.id.arrowSatSecondTime);
        satOpen1 = findViewById(R.id.SatOpen1); satClose1 = findViewById(R.id.SatClose1); satOpen2 = findViewById(R.id.SatOpen2); satClose2 = findViewById(R.id.SatClose2);
        tvSatOpenSec = findViewById(R.id.tvSatOpenSec);

        laySun = findViewById(R.id.laySun); laySunTimes = findViewById(R.id.laySunTimes); arrowSun = findViewById(R.id.arrowSun);
        laySunOpenSecond = findViewById(R.id.laySunOpenSecond); laySunSecondTime = findViewById(R.id.laySunSecondTime); arrowSunSecondTime = findViewById(R.id.arrowSunSecondTime);
        sunOpen1 = findViewById(R.id.SunOpen1); sunClose1 = findViewById(R.id.SunClose1); sunOpen2 = findViewById(R.id.SunOpen2); sunClose2 = findViewById(R.id.SunClose2);
        tvSunOpenSec = findViewById(R.id.tvSunOpenSec);

        layCloseIfAllDayMon = findViewById(R.id.layCloseIfAllDay_mon);
        layCloseIfAllDayTue = findViewById(R.id.layCloseIfAllDay_tue);
        layCloseIfAllDayWed = findViewById(R.id.layCloseIfAllDay_wed);
        layCloseIfAllDayThu = findViewById(R.id.layCloseIfAllDay_thu);
        layCloseIfAllDayFri = findViewById(R.id.layCloseIfAllDay_fri);
        layCloseIfAllDaySat = findViewById(R.id.layCloseIfAllDay_sat);
        layCloseIfAllDaySun = findViewById(R.id.layCloseIfAllDay_sun);

        cbOpenAllDayMon = findViewById(R.id.cbOpenAllDay_mon);
        cbOpenAllDayTue = findViewById(R.id.cbOpenAllDay_tue);
        cbOpenAllDayWed = findViewById(R.id.cbOpenAllDay_wed);
        cbOpenAllDayThu = findViewById(R.id.cbOpenAllDay_thu);
        cbOpenAllDayFri = findViewById(R.id.cbOpenAllDay_fri);
        cbOpenAllDaySat = findViewById(R.id.cbOpenAllDay_sat);
        cbOpenAllDaySun = findViewById(R.id.cbOpenAllDay_sun);

        // Only Monday's listener goes beyond its own layout: it copies its state to Tuesday
        // through Friday.
        cbOpenAllDayMon.setOnCheckedChangeListener((buttonView, isChecked) -> onMondayAllDayChanged(buttonView, isChecked));
        cbOpenAllDayTue.setOnCheckedChangeListener((buttonView, isChecked) -> onTuesdayAllDayChanged(buttonView, isChecked));
        cbOpenAllDayWed.setOnCheckedChangeListener((buttonView, isChecked) -> onWednesdayAllDayChanged(buttonView, isChecked));
        cbOpenAllDayThu.setOnCheckedChangeListener((buttonView, isChecked) -> onThursdayAllDayChanged(buttonView, isChecked));
        cbOpenAllDayFri.setOnCheckedChangeListener((buttonView, isChecked) -> onFridayAllDayChanged(buttonView, isChecked));
        cbOpenAllDaySat.setOnCheckedChangeListener((buttonView, isChecked) -> onSaturdayAllDayChanged(buttonView, isChecked));
        cbOpenAllDaySun.setOnCheckedChangeListener((buttonView, isChecked) -> onSundayAllDayChanged(buttonView, isChecked));

        // The 28 time fields each get their own pick handler, and each handler records a distinct
        // pickerIndex.
        monOpen1.setOnClickListener(this::pickMondayOpen1Time);
        monClose1.setOnClickListener(this::pickMondayClose1Time);
        monOpen2.setOnClickListener(this::pickMondayOpen2Time);
        monClose2.setOnClickListener(this::pickMondayClose2Time);
        tueOpen1.setOnClickListener(this::pickTuesdayOpen1Time);
        tueClose1.setOnClickListener(this::pickTuesdayClose1Time);
        tueOpen2.setOnClickListener(this::pickTuesdayOpen2Time);
        tueClose2.setOnClickListener(this::pickTuesdayClose2Time);
        wedOpen1.setOnClickListener(this::pickWednesdayOpen1Time);
        wedClose1.setOnClickListener(this::pickWednesdayClose1Time);
        wedOpen2.setOnClickListener(this::pickWednesdayOpen2Time);
        wedClose2.setOnClickListener(this::pickWednesdayClose2Time);
        thuOpen1.setOnClickListener(this::pickThursdayOpen1Time);
        thuClose1.setOnClickListener(this::pickThursdayClose1Time);
        thuOpen2.setOnClickListener(this::pickThursdayOpen2Time);
        thuClose2.setOnClickListener(this::pickThursdayClose2Time);
        friOpen1.setOnClickListener(this::pickFridayOpen1Time);
        friClose1.setOnClickListener(this::pickFridayClose1Time);
        friOpen2.setOnClickListener(this::pickFridayOpen2Time);
        friClose2.setOnClickListener(this::pickFridayClose2Time);
        satOpen1.setOnClickListener(this::pickSaturdayOpen1Time);
        satClose1.setOnClickListener(this::pickSaturdayClose1Time);
        satOpen2.setOnClickListener(this::pickSaturdayOpen2Time);
        satClose2.setOnClickListener(this::pickSaturdayClose2Time);
        sunOpen1.setOnClickListener(this::pickSundayOpen1Time);
        sunClose1.setOnClickListener(this::pickSundayClose1Time);
        sunOpen2.setOnClickListener(this::pickSundayOpen2Time);
        sunClose2.setOnClickListener(this::pickSundayClose2Time);


        // Tapping a day card shows or hides its times; tapping the "open second" row shows or
        // hides that day's second slot.
        layMonOpenSecond.setOnClickListener(this::toggleMondaySecondTime);
        layMon.setOnClickListener(this::toggleMondayTimes);
        layTueOpenSecond.setOnClickListener(this::toggleTuesdaySecondTime);
        layTue.setOnClickListener(this::toggleTuesdayTimes);
        layWedOpenSecond.setOnClickListener(this::toggleWednesdaySecondTime);
        layWed.setOnClickListener(this::toggleWednesdayTimes);
        layThuOpenSecond.setOnClickListener(this::toggleThursdaySecondTime);
        layThu.setOnClickListener(this::toggleThursdayTimes);
        layFriOpenSecond.setOnClickListener(this::toggleFriSecondTime);
        layFri.setOnClickListener(this::toggleFriTimes);
        laySatOpenSecond.setOnClickListener(this::toggleSatSecondTime);
        laySat.setOnClickListener(this::toggleSatTimes);
        laySunOpenSecond.setOnClickListener(this::toggleSunSecondTime);
        laySun.setOnClickListener(this::toggleSunTimes);
    }

    /**
     * These TextViews hold either the OPEN_AT or CLOSE_AT placeholder or a chosen time.
     * validateHours and showClosingWarning treat that text as the only state of each slot.
     */
    TextView monOpen1, monClose1, monOpen2, monClose2; ImageView arrowMon;
    CardView layMon;
    LinearLayout layMonTimes;
    CheckBox cbOpenAllDayMon;

    //segundo hpario mon
    TextView tvMonOpenSec;
    LinearLayout layMonOpenSecond; ImageView arrowMonSecondTime;
    LinearLayout layMonSecondTime;

    TextView tueOpen1, tueClose1, tueOpen2, tueClose2; ImageView arrowTue;
    CardView layTue;
    LinearLayout layTueTimes;
    CheckBox cbOpenAllDayTue;

    //segundo hpario tue
    TextView tvTueOpenSec;
    LinearLayout layTueOpenSecond; ImageView arrowTueSecondTime;
    LinearLayout layTueSecondTime;

    TextView wedOpen1, wedClose1, wedOpen2, wedClose2; ImageView arrowWed;
    CardView layWed;
    LinearLayout layWedTimes;
    CheckBox cbOpenAllDayWed;

    //segundoo hpario wed
    TextView tvWedOpenSec;
    LinearLayout layWedOpenSecond; ImageView arrowWedSecondTime;
    LinearLayout layWedSecondTime;

    TextView thuOpen1, thuClose1, thuOpen2, thuClose2; ImageView arrowThu;
    CardView layThu;
    LinearLayout layThuTimes;
    CheckBox cbOpenAllDayThu;

    //segundo hpario thu
    TextView tvThuOpenSec;
    LinearLayout layThuOpenSecond; ImageView arrowThuSecondTime;
    LinearLayout layThuSecondTime;

    TextView friOpen1, friClose1, friOpen2, friClose2; ImageView arrowFri;
    CardView layFri;
    LinearLayout layFriTimes;
    CheckBox cbOpenAllDayFri;

    //segundo hpario fri
    TextView tvFriOpenSec;
    LinearLayout layFriOpenSecond; ImageView arrowFriSecondTime;
    LinearLayout layFriSecondTime;

    TextView satOpen1, satClose1, satOpen2, satClose2; ImageView arrowSat;
    CardView laySat;
    LinearLayout laySatTimes;
    CheckBox cbOpenAllDaySat;

    //segundo hpario sat
    TextView tvSatOpenSec;
    LinearLayout laySatOpenSecond; ImageView arrowSatSecondTime;
    LinearLayout laySatSecondTime;

    TextView sunOpen1, sunClose1, sunOpen2, sunClose2; ImageView arrowSun;
    CardView laySun;
    LinearLayout laySunTimes;
    CheckBox cbOpenAllDaySun;

    //segundo hpario sun
    TextView tvSunOpenSec;
    LinearLayout laySunOpenSecond; ImageView arrowSunSecondTime;
    LinearLayout laySunSecondTime;

    /**
     * Scrolled toward its end by the scrollAfter* methods once a Friday, Saturday or Sunday
     * section expands.
     */
    ScrollView daysScroll;

    String timePattern = "HH:mm";
    /**
     * Formats times as 24-hour HH:mm in the device's default locale.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.getDefault());
    /**
     * Replaced by a fresh Calendar on every pick, with that field's default hour set and minutes
     * and seconds zeroed.
     */
    Calendar pickedTime;
    /**
     * Stays -1 until a time field is tapped. Values 1–28 number the fields four per day from
     * Monday to Sunday, in the order open1, close1, open2, close2; Wednesday close2, for example,
     * is 12. This differs from showClosingWarning's 1–14 numbering.
     */
    int pickerIndex = -1;

    /**
     * Monday's defaults are 8, 18, 13 and 18 hours; in each set call only the hour varies.
     */
    private void pickMondayOpen1Time(View v) {
        pickerIndex = 1;
        pickedTime = Calendar.getInstance(); pickedTime.set(0, 0, 0, 8, 0, 0);
        getFragmentManager();
    }
    private void pickMondayClose1Time(View v) {
        pickerIndex = 2;
        pickedTime = Calendar.getInstance(); pickedTime.set(0, 0, 0, 18, 0, 0);
        getFragmentManager();
    }
    private void pickMondayOpen2Time(View v) {
        pickerIndex = 3;
        pickedTime = Calendar.getInstance(); pickedTime.set(0, 0, 0, 13, 0, 0);
        getFragmentManager();
    }

    private void pickMondayClose2Time(View v) {
        pickerIndex = 4;
        pickedTime = Calendar.getInstance(); pickedTime.set(0, 0, 0, 18, 0, 0);
        getFragmentManager();
    }

    /**
     * Tuesday through Friday use the same default hours as Monday, but here the hour is set after
     * the getFragmentManager call instead of before it.
     */
    private void pickTuesdayOpen1Time(View v) {
        pickerIndex = 5;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 8, 0, 0);
    }

    private void pickTuesdayClose1Time(View v) {
        pickerIndex = 6;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    private void pickTuesdayOpen2Time(View v) {
        pickerIndex = 7;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 13, 0, 0);
    }

    private void pickTuesdayClose2Time(View v) {
        pickerIndex = 8;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    private void pickWednesdayOpen1Time(View v) {
        pickerIndex = 9;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 8, 0, 0);
    }

    private void pickWednesdayClose1Time(View v) {
        pickerIndex = 10;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    private void pickWednesdayOpen2Time(View v) {
        pickerIndex = 11;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 13, 0, 0);
    }

    private void pickWednesdayClose2Time(View v) {
        pickerIndex = 12;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    private void pickThursdayOpen1Time(View v) {
        pickerIndex = 13;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 8, 0, 0);
    }

    private void pickThursdayClose1Time(View v) {
        pickerIndex = 14;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    private void pickThursdayOpen2Time(View v) {
        pickerIndex = 15;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 13, 0, 0);
    }

    private void pickThursdayClose2Time(View v) {
        pickerIndex = 16;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    private void pickFridayOpen1Time(View v) {
        pickerIndex = 17;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 8, 0, 0);
    }

    private void pickFridayClose1Time(View v) {
        pickerIndex = 18;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    private void pickFridayOpen2Time(View v) {
        pickerIndex = 19;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 13, 0, 0);
    }

    private void pickFridayClose2Time(View v) {
        pickerIndex = 20;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    /**
     * Saturday's first slot defaults to 9 and 15 hours instead of 8 and 18.
     */
    private void pickSaturdayOpen1Time(View v) {
        pickerIndex = 21;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 9, 0, 0);
    }

    private void pickSaturdayClose1Time(View v) {
        pickerIndex = 22;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 15, 0, 0);
    }

    private void pickSaturdayOpen2Time(View v) {
        pickerIndex = 23;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 13, 0, 0);
    }

    private void pickSaturdayClose2Time(View v) {
        pickerIndex = 24;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 18, 0, 0);
    }

    /**
     * Sunday's defaults are 10, 15, 13 and 17 hours.
     */
    private void pickSundayOpen1Time(View v) {
        pickerIndex = 25;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 10, 0, 0);
    }

    private void pickSundayClose1Time(View v) {
        pickerIndex = 26;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 15, 0, 0);
    }

    private void pickSundayOpen2Time(View v) {
        pickerIndex = 27;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 13, 0, 0);
    }

    private void pickSundayClose2Time(View v) {
        pickerIndex = 28;
        pickedTime = Calendar.getInstance();
        getFragmentManager();
        pickedTime.set(0, 0, 0, 17, 0, 0);
    }


    /**
     * Expanding shows the second slot, turns the arrow to 180° and relabels the row. Collapsing
     * resets both second-slot texts to their placeholders, so validateHours treats the slot as
     * empty; a slot with both placeholders passes both of its checks.
     */
    private void toggleMondaySecondTime(View v) {
        if (layMonSecondTime.getVisibility() != View.VISIBLE) {
            layMonSecondTime.setVisibility(View.VISIBLE);
            arrowMonSecondTime.animate().withLayer().withLayer().rotation(180f).start();
            tvMonOpenSec.setText(getString(R.string.remove_second_hours));
        } else {
            layMonSecondTime.setVisibility(View.GONE);
            arrowMonSecondTime.animate().withLayer().withLayer().rotation(0f).start();
            monOpen2.setText(getString(R.string.OPEN_AT));
            monClose2.setText(getString(R.string.CLOSE_AT));
            tvMonOpenSec.setText(getString(R.string.second_hour_optional));
        }
    }

    /**
     * Only visibility and the arrow change here, so times entered before collapsing stay in place
     * and are still validated.
     */
    private void toggleMondayTimes(View v) {
        if (layMonTimes.getVisibility() != View.VISIBLE) {
            layMonTimes.setVisibility(View.VISIBLE);
            arrowMon.animate().withLayer().withLayer().rotation(180f).start();
        } else {
            layMonTimes.setVisibility(View.GONE);
            arrowMon.animate().withLayer().withLayer().rotation(0f).start();
        }
    }

    /**
     * Same steps as the Monday second-slot toggle, for Tuesday's views.
     */
    private void toggleTuesdaySecondTime(View v) {
        if (layTueSecondTime.getVisibility() != View.VISIBLE) {
            layTueSecondTime.setVisibility(View.VISIBLE);
            arrowTueSecondTime.animate().withLayer().rotation(180f).start();
            tvTueOpenSec.setText(getString(R.string.remove_second_hours));
        } else {
            layTueSecondTime.setVisibility(View.GONE);
            arrowTueSecondTime.animate().withLayer().rotation(0f).start();
            tueOpen2.setText(getString(R.string.OPEN_AT));
            tueClose2.setText(getString(R.string.CLOSE_AT));
            tvTueOpenSec.setText(getString(R.string.second_hour_optional));
        }
    }

    private void toggleTuesdayTimes(View v) {
        if (layTueTimes.getVisibility() != View.VISIBLE) {
            layTueTimes.setVisibility(View.VISIBLE);
            arrowTue.animate().withLayer().rotation(180f).start();
        } else {
            layTueTimes.setVisibility(View.GONE);
            arrowTue.animate().withLayer().rotation(0f).start();
        }
    }

    /**
     * Same steps as the Monday second-slot toggle, for Wednesday's views.
     */
    private void toggleWednesdaySecondTime(View v) {
        if (layWedSecondTime.getVisibility() != View.VISIBLE) {
            layWedSecondTime.setVisibility(View.VISIBLE);
            arrowWedSecondTime.animate().withLayer().rotation(180f).start();
            tvWedOpenSec.setText(getString(R.string.remove_second_hours));
        } else {
            layWedSecondTime.setVisibility(View.GONE);
            arrowWedSecondTime.animate().withLayer().rotation(0f).start();
            wedOpen2.setText(getString(R.string.OPEN_AT));
            wedClose2.setText(getString(R.string.CLOSE_AT));
            tvWedOpenSec.setText(getString(R.string.second_hour_optional));
        }
    }

    private void toggleWednesdayTimes(View v) {
        if (layWedTimes.getVisibility() != View.VISIBLE) {
            layWedTimes.setVisibility(View.VISIBLE);
            arrowWed.animate().withLayer().rotation(180f).start();
        } else {
            layWedTimes.setVisibility(View.GONE);
            arrowWed.animate().withLayer().rotation(0f).start();
        }
    }

    /**
     * Same steps as the Monday second-slot toggle, for Thursday's views.
     */
    private void toggleThursdaySecondTime(View v) {
        if (layThuSecondTime.getVisibility() != View.VISIBLE) {
            layThuSecondTime.setVisibility(View.VISIBLE);
            arrowThuSecondTime.animate().withLayer().rotation(180f).start();
            tvThuOpenSec.setText(getString(R.string.remove_second_hours));
        } else {
            layThuSecondTime.setVisibility(View.GONE);
            arrowThuSecondTime.animate().withLayer().rotation(0f).start();
            thuOpen2.setText(getString(R.string.OPEN_AT));
            thuClose2.setText(getString(R.string.CLOSE_AT));
            tvThuOpenSec.setText(getString(R.string.second_hour_optional));
        }
    }

    private void toggleThursdayTimes(View v) {
        if (layThuTimes.getVisibility() != View.VISIBLE) {
            layThuTimes.setVisibility(View.VISIBLE);
            arrowThu.animate().withLayer().rotation(180f).start();
        } else {
            layThuTimes.setVisibility(View.GONE);
            arrowThu.animate().withLayer().rotation(0f).start();
        }
    }

    /**
     * Friday, Saturday and Sunday differ from the earlier days in one way: on expand they also
     * scroll daysScroll once the arrow animation ends.
     */
    private void toggleFriSecondTime(View v) {
        if (layFriSecondTime.getVisibility() != View.VISIBLE) {
            layFriSecondTime.setVisibility(View.VISIBLE);
            tvFriOpenSec.setText(getString(R.string.remove_second_hours));
            // The end action is attached only on the expand branch, so collapsing never scrolls.
            arrowFriSecondTime.animate().withLayer().rotation(180f).withEndAction(this::scrollAfterFriSecond).start();
        } else {
            layFriSecondTime.setVisibility(View.GONE);
            arrowFriSecondTime.animate().withLayer().rotation(0f).start();
            friOpen2.setText(getString(R.string.OPEN_AT));
            friClose2.setText(getString(R.string.CLOSE_AT));
            tvFriOpenSec.setText(getString(R.string.second_hour_optional));
        }
    }

    /**
     * Expanding Friday's times also scrolls once the arrow finishes turning; collapsing only hides
     * the times and resets the arrow.
     */
    private void toggleFriTimes(View v) {
        if (layFriTimes.getVisibility() != View.VISIBLE) {
            layFriTimes.setVisibility(View.VISIBLE);
            arrowFri.animate().withLayer().rotation(180f).withEndAction(this::scrollAfterFriTimes).start();
        } else {
            layFriTimes.setVisibility(View.GONE);
            arrowFri.animate().withLayer().rotation(0f).start();
        }
    }

    private void toggleSatSecondTime(View v) {
        if (laySatSecondTime.getVisibility() != View.VISIBLE) {
            laySatSecondTime.setVisibility(View.VISIBLE);
            tvSatOpenSec.setText(getString(R.string.remove_second_hours));
            arrowSatSecondTime.animate().withLayer().rotation(180f).withEndAction(this::scrollAfterSatSecond).start();
        } else {
            laySatSecondTime.setVisibility(View.GONE);
            arrowSatSecondTime.animate().withLayer().rotation(0f).start();
            satOpen2.setText(getString(R.string.OPEN_AT));
            satClose2.setText(getString(R.string.CLOSE_AT));
            tvSatOpenSec.setText(getString(R.string.second_hour_optional));
        }
    }

    private void toggleSatTimes(View v) {
        if (laySatTimes.getVisibility() != View.VISIBLE) {
            laySatTimes.setVisibility(View.VISIBLE);
            arrowSat.animate().withLayer().rotation(180f).withEndAction(this::scrollAfterSatTimes).start();
        } else {
            laySatTimes.setVisibility(View.GONE);
            arrowSat.animate().withLayer().rotation(0f).start();
        }
    }

    private void toggleSunSecondTime(View v) {
        if (laySunSecondTime.getVisibility() != View.VISIBLE) {
            laySunSecondTime.setVisibility(View.VISIBLE);
            tvSunOpenSec.setText(getString(R.string.remove_second_hours));
            arrowSunSecondTime.animate().withLayer().rotation(180f).withEndAction(this::scrollAfterSunSecond).start();
        } else {
            laySunSecondTime.setVisibility(View.GONE);
            arrowSunSecondTime.animate().withLayer().rotation(0f).start();
            sunOpen2.setText(getString(R.string.OPEN_AT));
            sunClose2.setText(getString(R.string.CLOSE_AT));
            tvSunOpenSec.setText(getString(R.string.second_hour_optional));
        }
    }

    private void toggleSunTimes(View v) {
        if (laySunTimes.getVisibility() != View.VISIBLE) {
            laySunTimes.setVisibility(View.VISIBLE);
            arrowSun.animate().withLayer().rotation(180f).withEndAction(this::scrollAfterSunTimes).start();
        } else {
            laySunTimes.setVisibility(View.GONE);
            arrowSun.animate().withLayer().rotation(0f).start();
        }
    }

    /**
     * Uses the ScrollView's bottom edge within its parent as the target y; smoothScrollTo limits
     * that to the largest valid scroll. For example, a bottom of 1200 with a maximum scroll of 800
     * stops at 800, the end of the content.
     */
    private void scrollAfterFriTimes() {
        daysScroll.smoothScrollTo(0, daysScroll.getBottom());
    }

    private void scrollAfterFriSecond() {
        daysScroll.smoothScrollTo(0, daysScroll.getBottom());
    }

    private void scrollAfterSatSecond() {
        daysScroll.smoothScrollTo(0, daysScroll.getBottom());
    }

    private void scrollAfterSatTimes() {
        daysScroll.smoothScrollTo(0, daysScroll.getBottom());
    }

    private void scrollAfterSunTimes() {
        daysScroll.smoothScrollTo(0, daysScroll.getBottom());
    }

    private void scrollAfterSunSecond() {
        daysScroll.smoothScrollTo(0, daysScroll.getBottom());
    }

    /**
     * MapsInitializer runs before any camera update is built. Rotation and tilt gestures are
     * switched off, while scroll and zoom stay on, so the user can only pan and zoom to place the
     * target.
     */
    private void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);
        map = googleMap;

        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.setBuildingsEnabled(false);
        map.setIndoorEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.setTrafficEnabled(false);
        // Turning on the my-location layer needs location permission to be granted already; the
        // Maps SDK throws a SecurityException without it.
        map.setMyLocationEnabled(true);
        // Centres on MasterApplication's current coordinates at zoom 18. If the user never pans,
        // the camera target equals that position, and submitNewPlace computes a distance of 0 and
        // sends is_near true.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(MasterApplication.currentLatitude, MasterApplication.currentLongitude), 18);
        map.moveCamera(update);

        mapView.onResume();

    }

    /**
     * Each of these layouts is hidden while its day's all-day box is checked and shown again when
     * the box is cleared.
     */
    LinearLayout layCloseIfAllDayMon, layCloseIfAllDayTue, layCloseIfAllDayWed, layCloseIfAllDayThu, layCloseIfAllDayFri, layCloseIfAllDaySat, layCloseIfAllDaySun;

    /**
     * Besides updating its own layout, Monday copies its state to Tuesday through Friday.
     * setChecked fires their listeners when the state actually changes, so their layouts follow.
     * Saturday and Sunday are left alone. Clearing Monday therefore also clears any weekday that
     * was checked on its own.
     */
    private void onMondayAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layCloseIfAllDayMon.setVisibility(View.GONE);
        } else {
            layCloseIfAllDayMon.setVisibility(View.VISIBLE);
        }

        cbOpenAllDayTue.setChecked(isChecked);
        cbOpenAllDayWed.setChecked(isChecked);
        cbOpenAllDayThu.setChecked(isChecked);
        cbOpenAllDayFri.setChecked(isChecked);
    }

    /**
     * Tuesday through Sunday affect only their own layout and never pass their state back to
     * Monday.
     */
    private void onTuesdayAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layCloseIfAllDayTue.setVisibility(View.GONE);
        } else {
            layCloseIfAllDayTue.setVisibility(View.VISIBLE);
        }

    }

    private void onWednesdayAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layCloseIfAllDayWed.setVisibility(View.GONE);
        } else {
            layCloseIfAllDayWed.setVisibility(View.VISIBLE);
        }
    }

    private void onThursdayAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layCloseIfAllDayThu.setVisibility(View.GONE);
        } else {
            layCloseIfAllDayThu.setVisibility(View.VISIBLE);
        }
    }

    private void onFridayAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layCloseIfAllDayFri.setVisibility(View.GONE);
        } else {
            layCloseIfAllDayFri.setVisibility(View.VISIBLE);
        }
    }

    private void onSaturdayAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layCloseIfAllDaySat.setVisibility(View.GONE);
        } else {
            layCloseIfAllDaySat.setVisibility(View.VISIBLE);
        }
    }

    private void onSundayAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layCloseIfAllDaySun.setVisibility(View.GONE);
        } else {
            layCloseIfAllDaySun.setVisibility(View.VISIBLE);
        }
    }

    /**
     * dialogIndex runs from 1 to 14: odd numbers are a day's first slot and even numbers its
     * second, with Monday at 1–2 and Sunday at 13–14, so the day is (dialogIndex + 1) / 2. REMOVE
     * resets both texts of that slot to placeholders, while OK only closes the dialog and leaves
     * the user to fix the times.
     */
    private void showClosingWarning(String msg, int dialogIndex) {
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Warning_)))
                .setMessage(MainActivity.styleText(MainActivity.textStyle, msg))
                .setIcon(R.drawable.ic_warning_black_24dp)
                .setCancelable(true)
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.REMOVE)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Index 6, for example, is Wednesday's second slot, and both wedOpen2 and
                        // wedClose2 go back to their placeholders.
                        switch (dialogIndex) {
                            case 1: //open 1 mon
                                monOpen1.setText(getString(R.string.OPEN_AT)); monClose1.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 2:
                                monOpen2.setText(getString(R.string.OPEN_AT)); monClose2.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 3:
                                tueOpen1.setText(getString(R.string.OPEN_AT)); tueClose1.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 4:
                                tueOpen2.setText(getString(R.string.OPEN_AT)); tueClose2.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 5:
                                wedOpen1.setText(getString(R.string.OPEN_AT)); wedClose1.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 6:
                                wedOpen2.setText(getString(R.string.OPEN_AT)); wedClose2.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 7:
                                thuOpen1.setText(getString(R.string.OPEN_AT)); thuClose1.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 8:
                                thuOpen2.setText(getString(R.string.OPEN_AT)); thuClose2.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 9:
                                friOpen1.setText(getString(R.string.OPEN_AT)); friClose1.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 10:
                                friOpen2.setText(getString(R.string.OPEN_AT)); friClose2.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 11:
                                satOpen1.setText(getString(R.string.OPEN_AT)); satClose1.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 12:
                                satOpen2.setText(getString(R.string.OPEN_AT)); satClose2.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 13:
                                sunOpen1.setText(getString(R.string.OPEN_AT)); sunClose1.setText(getString(R.string.CLOSE_AT));
                                break;
                            case 14:
                                sunOpen2.setText(getString(R.string.OPEN_AT)); sunClose2.setText(getString(R.string.CLOSE_AT));
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.OK)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        dlg.show();
    }

    /**
     * Makes two passes over the 14 slots: first an opening time with no closing time, then a
     * closing time with no opening time. It stops at the first hit and shows one dialog. A slot
     * counts as set when its text differs from the placeholder, so a slot passes when both texts
     * are placeholders or both are set.
     */
    private boolean validateHours() {
        if (!monOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && monClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.monday_has_no_close), 1);
            return false;
        }

        // For example, monOpen2 set to 13:00 with monClose2 still on CLOSE_AT fails here and opens
        // the warning with index 2.
        if (!monOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && monClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.monday2_has_no_close), 2);
            return false;
        }

        if (!tueOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && tueClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.tuesday_has_no_close), 3);
            return false;
        }

        if (!tueOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && tueClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.tuesday2_has_no_close), 4);
            return false;
        }

        if (!wedOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && wedClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.wednesday_has_no_close), 5);
            return false;
        }

        if (!wedOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && wedClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.wednesday2_has_no_close), 6);
            return false;
        }

        if (!thuOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && thuClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.thursday_has_no_close), 7);
            return false;
        }

        if (!thuOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && thuClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.thursday2_has_no_close), 8);
            return false;
        }

        if (!friOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && friClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.friday_has_no_close), 9);
            return false;
        }

        if (!friOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && friClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.friday2_has_no_close), 10);
            return false;
        }

        if (!satOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && satClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.saturday_has_no_close), 11);
            return false;
        }

        if (!satOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && satClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.saturday2_has_no_close), 12);
            return false;
        }

        if (!sunOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && sunClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.sunday_has_no_close), 13);
            return false;
        }

        if (!sunOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && sunClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.sunday2_has_no_close), 14);
            return false;
        }

        /// opening checks
        if (monOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && !monClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            // The second pass uses the same indices but the has_no_open messages, so REMOVE still
            // clears the whole slot.
            showClosingWarning(getString(R.string.monday_has_no_open), 1);
            return false;
        }

        if (monOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && !monClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.monday2_has_no_open), 2);
            return false;
        }

        if (tueOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && !tueClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.tuesday_has_no_open), 3);
            return false;
        }

        if (tueOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && !tueClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.tuesday2_has_no_open), 4);
            return false;
        }

        if (wedOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && !wedClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.wednesday_has_no_open), 5);
            return false;
        }

        if (wedOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && !wedClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.wednesday2_has_no_open), 6);
            return false;
        }

        if (thuOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && !thuClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.thursday_has_no_open), 7);
            return false;
        }

        if (thuOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && !thuClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.thursday2_has_no_open), 8);
            return false;
        }

        if (friOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && !friClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.friday_has_no_open), 9);
            return false;
        }

        if (friOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && !friClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.friday2_has_no_open), 10);
            return false;
        }

        if (satOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && !satClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.saturday_has_no_open), 11);
            return false;
        }

        if (satOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && !satClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.saturday2_has_no_open), 12);
            return false;
        }

        if (sunOpen1.getText().toString().equals(getString(R.string.OPEN_AT)) && !sunClose1.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.sunday_has_no_open), 13);
            return false;
        }

        if (sunOpen2.getText().toString().equals(getString(R.string.OPEN_AT)) && !sunClose2.getText().toString().equals(getString(R.string.CLOSE_AT))) {
            showClosingWarning(getString(R.string.sunday2_has_no_open), 14);
            return false;
        }

        // Reached only when no slot has one side set without the other.
        return true;
    }

    /**
     * The list position of an entry is what gets sent as "eat_type": the placeholder is at 0,
     * Lanchonete at 1, and so on up to Outros at 8. The placeholder alone passes true as the third
     * argument.
     */
    private void populateEatTypes() {
        eatTypes = new ArrayList<>();
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Selecionar tipo"), R.drawable.ic_blank, true));
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Lanchonete"), R.drawable.lanchonete, false));
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Prato feito"), R.drawable.pratofeito, false));
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Self service"), R.drawable.selfservice, false));
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Barraca / Foodtruck"), R.drawable.barracafoodtruck, false));
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Fast Food"), R.drawable.fastfood, false));
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Conveniência"), R.drawable.conveniencia, false));
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Restaurante"), R.drawable.restaurante, false));
        eatTypes.add(new SpinnerEntry(MainActivity.styleText(MainActivity.textStyle, "Outros"), R.drawable.ic_baseline_more_horiz_24, false));
    }

    private void submitNewPlace() {
        // rand is only a temporary id: it marks the local entry so onPostExecute can find it and
        // replace it with the server's id.
        String rand = AddEarningFragment.randomString(8);

        try {
            JSONObject dataToSave = new JSONObject("{}");
            //************************************************************************************
            //*** VALUES *************************************************************************
            //************************************************************************************
            dataToSave.put("type", 3);
            dataToSave.put("unique_id", rand);
            // typeName is the spinner label; "eat_type" below sends the list position, which comes
            // from a separate reading of the spinner.
            dataToSave.put("type_name", typeName);
            dataToSave.put("eat_type", eatTypeSpinner.getSelectedItemPosition());
            dataToSave.put("name", nameField.getText().toString());
            dataToSave.put("takeaway", takeawayBox.isChecked());
            // The buttons are checked in order 1 to 4, and the first with alpha above 0.99 gives
            // the value, or 0 if none does. With priceButton3 at 1.0 and the others at 0.6, the
            // value sent is 3.
            dataToSave.put("price", (priceButton1.getAlpha() > 0.99f ? 1 : (priceButton2.getAlpha() > 0.99f ? 2 : (priceButton3.getAlpha() > 0.99f ? 3 : (priceButton4.getAlpha() > 0.99f ? 4 : 0)))));
            // Same pattern for parking, giving a value from 0 to 3.
            dataToSave.put("park", (parkButton1.getAlpha() > 0.99f ? 1 : (parkButton2.getAlpha() > 0.99f ? 2 : (parkButton3.getAlpha() > 0.99f ? 3 : 0))));

            //************************************************************************************
            //*** ACTIVE *************************************************************************
            //************************************************************************************
            dataToSave.put("active", true);

            // Coordinates come from the map's CameraPosition, not from MasterApplication's current
            // location; until onMapReady has assigned map, that location stands in. The distance
            // check below compares the two.
            CameraPosition pos = map == null ? new CameraPosition(new LatLng(MasterApplication.currentLatitude, MasterApplication.currentLongitude), 18, 0, 0) : map.getCameraPosition();
            dataToSave.put("lat", pos.target.latitude);
            dataToSave.put("lon", pos.target.longitude);

            // If the file's content does not parse as a JSON array, the JSONException jumps to the
            // outer catch before anything is sent.
            String strContent = AppHelper.getInstance().readNamedFileUtf8(this, "private_gnv.json").toString();
            JSONArray jsonArray = new JSONArray(strContent);
            // The object is appended and written to the file before is_near and the later fields
            // are put on it.
            jsonArray.put(dataToSave);
            AppHelper.getInstance().writeJsonToFile(this, jsonArray, "private_gnv.json");

            // check if user is near
            double deltaLat = Math.abs(MasterApplication.currentLatitude - pos.target.latitude);
            double deltaLon = Math.abs(MasterApplication.currentLongitude - pos.target.longitude);
            double distance = Math.hypot(deltaLat, deltaLon);
            boolean isNear = ((Math.abs(distance) < .0009f));
            dataToSave.put("is_near", isNear);
            // True if any one of the four MasterApplication flags is set.
            dataToSave.put("premium", MasterApplication.isSubscriber || MasterApplication.isPremiumLifetime || MasterApplication.isPremiumTrial || MasterApplication.hasPromo);
            dataToSave.put("first_run", MainActivity.firstRun); dataToSave.put("has_profile", MasterApplication.autoStartEnabled);
            dataToSave.put("android_id", MasterApplication.deviceId);
            // Sent as an empty string when the preference has never been stored.
            dataToSave.put("firebase_token", MasterApplication.prefs.getString("FIREBASE_REBU_USER_TOKEN",""));
            dataToSave.put("country", MasterApplication.countryCode);

            // Fixes the payload text here, so later changes to dataToSave do not reach the
            // request.
            String sendValues = dataToSave.toString();

            // The endpoint is kept Base64-encoded with the URL-safe alphabet and decoded here into
            // the request URL.
            byte[] decodedURL = Base64.decode(MainActivity.sSendAddPlace(), Base64.URL_SAFE);
            final String url = new String(decodedURL);

            // The task's result goes through the response field rather than the return value:
            // doInBackground returns null on every path. onPostExecute then reads the field on the
            // main thread.
            new AsyncTask<Void, Void, String>() {
                String response;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected String doInBackground(Void... params) {

                    // Allows only TLS 1.2 and these three AES-128-GCM suites. A server offering
                    // nothing else fails the handshake, the exception is caught below, and
                    // response stays null.
                    ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                            .build();

                    // Waits at most 15 seconds to connect and 15 seconds per read, and
                    // retryOnConnectionFailure(false) turns off OkHttp's automatic retry.
                    OkHttpClient okClient = new OkHttpClient.Builder()
                            .connectionSpecs(Collections.singletonList(spec))
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .build();

                    MediaType mediaTypeParse = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                    DebugLog.log("NEWPHP", "url3: " + url);
                    DebugLog.log("NEWPHP", "send3: " + sendValues);

                    // The whole encrypted payload is sent as the value of a single form field
                    // named json.
                    RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(sendValues), mediaTypeParse);

                    // When a proxy is detected, the task returns before building the request.
                    // response stays null, so onPostExecute changes nothing and the local entry
                    // keeps rand.
                    if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                        return null;
                    }

                    // Besides the URL and body, the request carries app version, country, a Token
                    // authorization value and a Key built by AppHelper.
                    Request request = new Request.Builder()
                            .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader("country", MasterApplication.countryCode)
                            .url(url)
                            .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                            .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                            .post(body)
                            .build();

                    DebugLog.log("add_sssanit", url);
                    DebugLog.log("add_sssanit", sendValues);

                    try {
                        // HTTP error statuses do not throw here; their body is stored in response
                        // like a success's body and then fails or passes the JSON parse in
                        // onPostExecute. Network and I/O errors land in the catch.
                        Response httpResponse = okClient.newCall(request).execute();
                        response = httpResponse.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                // Runs on the main thread after doInBackground, even if the activity has already
                // finished.
                @Override
                protected void onPostExecute(String param) {
                    DebugLog.log("NEWPHP", "resp: " + response);
                    // A null or empty response skips the update, and the local record keeps its
                    // temporary id.
                    if (response != null && !response.equals("")) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // getString throws if unique_id is missing or the response is not a
                            // JSON object; the catch then leaves the file untouched.
                            String oficialUniqueId = jsonObj.getString("unique_id");

                            // The file is read again at this point rather than reusing the earlier
                            // array.
                            String strContent = AppHelper.getInstance().readNamedFileUtf8(AddEatActivity.this, "private_gnv.json").toString();
                            JSONArray jsonArray = new JSONArray(strContent);

                            // Only the first entry whose unique_id equals rand is changed. If no
                            // entry matches, the array is written back unchanged.
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                if (obj.getString("unique_id").equals(rand)) {
                                    obj.put("unique_id", oficialUniqueId);
                                    break;
                                }

                            }

                            // Writes the whole array back, so the file now carries the server's id
                            // in place of rand.
                            AppHelper.getInstance().writeJsonToFile(AddEatActivity.this, jsonArray, "private_gnv.json");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    super.onPostExecute(param);
                }
            }.execute();
        } catch (JSONException e) {
            // Failures while building the record or reading the file end here before the task
            // starts, so nothing is sent and nothing is added to the file.
            e.printStackTrace();
        }

    }

}
