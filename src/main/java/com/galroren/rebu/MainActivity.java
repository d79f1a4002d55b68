package com.galroren.rebu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.galroren.rebu.utils.MainMenuActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.adapters.GroupListAdapter;
import app.data.AlertInfo;
import app.data.CarMember;
import app.data.InfoWrapper;
import app.data.UserStatus;
import app.data.VehicleSighting;
import app.data2.AppHelper;
import app.log.DebugLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.cardview.widget.CardView;


import java.util.HashMap;



import app.log.TypefaceSpan;

import strings.StringDecoder;

/**
 * The main screen. Also holds the static helpers and values that the other screens share.
 */
public class MainActivity extends AppCompatActivity {

    // The app's two text faces: body text and titles (dialog titles, buttons).
    public static Typeface textStyle = Typeface.DEFAULT;
    public static Typeface titleStyle = Typeface.DEFAULT_BOLD;

    // The trip button (a resume button while the meter runs), the surge gauge and the info panel.
    public static TextView startTripText;
    public static CardView startTripCard;
    public static IndicatorSeekBar speedGauge;
    public static View infoPanel;

    // Day or night map style, the GPS state, and whether the chosen navigation app is always used.
    public static boolean isDayMode = true, gpsEnabled, alwaysUseApp;
    // Set while a date picker dialog is open.
    public static boolean isPickingDate;

    // Display names of the ride apps, by the name that the app lists give them.
    public static Map<String, String> appDisplayNames = new HashMap<>();

    // The app's backend: every URL getter below is built from this one base. It points at this
    // machine, where the backend replacement (backend.BackendServer) answers.
    // Set when the messages inbox changed, so the main screen can refresh its count.
    public static boolean messagesUpdated;

    public static String backendUrl = "https://127.0.0.1:8443/";

    // Car ads: the list near a point (Base64 DEFAULT, as its caller decodes it), whether this device
    // may post, the new ad, its removal, and the photos' bucket and where its files are read from.
    public static String sRequestListaJSON() { return Base64.encodeToString((backendUrl + "carAds/list").getBytes(), Base64.NO_WRAP); }
    public static String sRequestCouldCreateAd() { return Base64.encodeToString((backendUrl + "carAds/canCreate").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP); }
    public static String sSendAdJSON() { return Base64.encodeToString((backendUrl + "carAds/add").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP); }
    public static String sRem() { return Base64.encodeToString((backendUrl + "carAds/remove").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP); }
    public static String sBuc() { return Base64.encodeToString("carads".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP); }
    public static String sAdPubl() {
        java.io.File bucket = com.amazonaws.services.s3.AmazonS3Client.objectFile(new String(Base64.decode(sBuc(), Base64.URL_SAFE)), "");
        return Base64.encodeToString((Uri.fromFile(bucket) + "/").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
    // Set while the car ads list / the new-ad form is open.
    public static boolean isCarAdsOpen, addCarAdOpen;

    public static String sReceiveMovingData() { return backendPath("receiveMovingData"); }
    public static String sGetAreas() { return backendPath("getAreas"); }
    public static String sBAKBucket() { return backendPath("bak/"); }
    // The backup bucket: its name, its access key and (sBAKBucket) its public URL.
    public static String sBackup() { return Base64.encodeToString("rebu-backup".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP); }
    public static String sAuth() { return backendPath("auth"); }

    // The backend's host over plain http alone: its callers add their own port.
    public static String sDdns() {
        Uri base = Uri.parse(backendUrl);
        return Base64.encodeToString(("http://" + base.getHost()).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // Mileage tracking: trips, vehicles, the deduction rate and the summaries.
    public static String sRequestUnclassifiedTrips() { return backendPath("mileage/unclassifiedTrips"); }
    public static String sClassifyTrackedTrip() { return backendPath("mileage/classifyTrip"); }
    public static String sGetVehicleList() { return backendPath("mileage/vehicles"); }
    public static String sAddNewVehicle() { return backendPath("mileage/vehicle"); }
    public static String sGetDeductionConfig() { return backendPath("mileage/deductionConfig"); }
    public static String sMileageSummary() { return backendPath("mileage/summary"); }
    public static String sMileageSummaryGenerateAndSend() { return backendPath("mileage/summaryReport"); }

    // Test and debug builds: the danger-zone alerts run with mock locations and without vibration.
    public static boolean testMode = false;
    public static boolean debugMode = false;
    public static boolean isPremiumPlus = false;
    // Mock locations: allowed by the user, or ignored, for the car-taxi trace.
    public static boolean mockLocationAllowed = false;
    public static boolean mockLocationIgnored = false;
    // The driver's last known position is MasterApplication.maxSpeed / totalDistance (latitude /
    // longitude), which the screens and services read.
    public static double lastLatitude = 0;
    public static double lastLongitude = 0;

    // The app's remote settings.
    public static FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    // The switches of the background services.
    public static Switch cartaxiSwitch;
    public static Switch dangerZoneSwitch;
    public static Switch monitorSwitch;

    static JSONArray surgePoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The region the screens adapt to (brands, prices), from the device's locale.
        AppHelper.getInstance().setupRegion(this);
        // The surge points' file, which the point listeners write only once it exists.
        File surgeFile = surgePointsFile(this);
        try {
            if (!surgeFile.exists()) Files.write(surgeFile.toPath(), "[]".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        listenToPosition();
        setupMainScreen(savedInstanceState);

        findViewById(R.id.btOpenMoney).setOnClickListener(v -> startActivity(new Intent(this, MoneyActivity.class)));

        cartaxiSwitch = findViewById(R.id.cartaxiSwitch);
        dangerZoneSwitch = findViewById(R.id.dangerZoneSwitch);
        monitorSwitch = findViewById(R.id.monitorSwitch);
        MainControls.dinamicaSwitch = findViewById(R.id.dinamicaSwitch);
        bindServiceSwitch(cartaxiSwitch, ServiceCartaxi.class);
        bindServiceSwitch(dangerZoneSwitch, ServiceDanger.class);
        bindServiceSwitch(monitorSwitch, ServiceMonitor.class);
        bindServiceSwitch(MainControls.dinamicaSwitch, ServiceDinamico.class);
        showMyGroups();
        findViewById(R.id.autoAcceptFilterButton).setOnClickListener(v -> startActivity(new Intent(this, AutoAcceptFilterActivity.class)));
        findViewById(R.id.mileageTrackingButton).setOnClickListener(v -> startActivity(
                new Intent().setClassName(this, "com.galroren.rebu.mileage_tracking.MileageTrackingActivity")));
    }

    // A switch that starts its foreground service when turned on and stops it when turned off.
    // The groups place: the user's groups, kept up to date from their group statuses, with the
    // group search and the group creation.
    private void showMyGroups() {
        findViewById(R.id.btnSearchGroups).setOnClickListener(v -> startActivity(new Intent().setClassName(this, "com.galroren.rebu.SocialSearchGroupActivity")));
        findViewById(R.id.btnCreateGroup).setOnClickListener(v -> startActivity(new Intent(this, SocialAddGroupActivity.class)));
        RecyclerView list = findViewById(R.id.rvMyGroups);
        list.setLayoutManager(new LinearLayoutManager(this));
        List<UserStatus> groups = new ArrayList<>();
        GroupListAdapter adapter = new GroupListAdapter(this, groups);
        list.setAdapter(adapter);
        SocialChatActivity.ensureUserIdentity(this);
        if (MasterApplication.encryptedUserKey == null) return;
        adapter.userGroupListeners.add(AppHelper.getInstance().initFirestore(this).collection("users_data")
                .document(MasterApplication.encryptedUserKey).collection("groups").addSnapshotListener((snapshot, e) -> {
                    groups.clear();
                    if (snapshot != null) {
                        for (DocumentSnapshot document : snapshot.getDocuments()) groups.add(document.toObject(UserStatus.class));
                    }
                    MasterApplication.pendingCount = groups.size();
                    MasterApplication.accounts = groups;
                    adapter.notifyDataSetChanged();
                }));
    }

    private void bindServiceSwitch(Switch serviceSwitch, Class<?> serviceClass) {
        serviceSwitch.setOnCheckedChangeListener((button, checked) -> {
            Intent intent = new Intent(this, serviceClass);
            if (checked) {
                if (serviceClass == ServiceDinamico.class) {
                    ServiceDinamico.surgeAreas = getSurgePoints(this);
                    ServiceDinamico.surgeAreasCopy = ServiceDinamico.surgeAreas;
                    ServiceDinamico.markerCount = ServiceDinamico.surgeAreas.length();
                    intent.putExtra("nowLat", MasterApplication.maxSpeed);
                    intent.putExtra("nowLon", MasterApplication.totalDistance);
                }
                startForegroundService(intent);
            } else {
                stopService(intent);
            }
        });
    }

    // The file of the user's surge points.
    static File surgePointsFile(Context context) {
        return new File(context.getFilesDir(), "surgepoints.json");
    }

    // The user's surge points, read once from their file (surgepoints.json).
    public static JSONArray getSurgePoints(android.content.Context context) {
        if (surgePoints == null) {
            surgePoints = new JSONArray();
            File file = surgePointsFile(context);
            try {
                if (file.exists()) surgePoints = new JSONArray(new String(Files.readAllBytes(file.toPath())));
            } catch (java.io.IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return surgePoints;
    }

    // The main screen's buttons for screens that nothing else starts: opens the activity that the
    // button's tag names.
    public void openScreen(View button) {
        try {
            startActivity(new Intent(this, Class.forName((String) button.getTag())));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // Text in the given face, for toasts, dialogs and menus.
    public static SpannableString styleText(Typeface typeface, CharSequence text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new TypefaceSpan(typeface), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    // The display name of an app, or the name itself when it has none.
    public static String getAppDisplayName(Map<String, String> displayNames, String name) {
        String displayName = displayNames.get(name);
        return displayName != null ? displayName : name;
    }

    // Distance in meters between two points.
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    // Subscription state that the paywall and the screens behind it share.
    public static boolean isPremium;
    public static boolean purchaseFinished;
    public static boolean showExtraTexts = true;
    public static boolean campaignExcluded;
    public static boolean subscriptionUpdated;
    public static int sessionCount;
    public static String studentEmail = "";
    public static String typedEmail = "";
    public static String subscriptionCode = "";
    public static ImageView premiumIcon;
    public static ImageView subscriberBadge;
    // The paywall variant that the server assigned to this install.
    public static boolean isFirstVariant, isSecondVariant, isThirdVariant, isFourthVariant, isFifthVariant,
            isSixthVariant, isSeventhVariant, isEighthVariant, isNinthVariant, isTenthVariant;

    public static String sConsumeEmailAluno() {
        return backendPath("consumeEmailAluno");
    }

    public static String sFreeUsers() {
        return backendPath("freeUsers");
    }

    public static String sSubscribePromotion() {
        return backendPath("subscribePromotion");
    }

    public static String sRequestEmailAluno() {
        return backendPath("requestEmailAluno");
    }

    public static String sUpGPA() {
        return backendPath("upGPA");
    }

    // Redraws the trip button after the meter closed.
    public static void refreshTripState() {
        if (startTripText != null) {
            startTripText.invalidate();
        }
    }

    // How often a counted feature (1 address look-ups, 2 receipts) was used, as AppHelper.updateCounter counts it.
    public static int getUsageCount(int counter, Context context) {
        return context.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE).getInt("usage_" + counter, 0);
    }

    // A backend URL, Base64 (URL-safe) as the callers decode it.
    private static String backendPath(String path) {
        return Base64.encodeToString((backendUrl + path).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // The places: add, edit and hide (remove) a place.
    public static String sSendAddPlace() {
        return backendPath("places/add");
    }

    public static String sSendEditPlace() {
        return backendPath("places/edit");
    }

    public static String sSendRemovePlace() {
        return backendPath("places/remove");
    }

    // The place search's suggestions; its requests use the platform's default connection specs
    // when set.
    public static String sPlacesAutocomplete() {
        return backendPath("places/autocomplete");
    }

    public static boolean useDefaultConnectionSpecs;

    // The sponsored places' fuel discount: the backend's base URL and, under it, the user's
    // balance, a new code and the code's cancellation.
    public static String sBaseRequest() {
        return backendPath("");
    }

    public static String sGetBalance() {
        return Base64.encodeToString("promo/balance".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String sRequestPromoCode() {
        return Base64.encodeToString("promo/code".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String sCancelCode() {
        return Base64.encodeToString("promo/cancel".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // The navigation app chooser's "always use this one" box; a large screen (the sample ad keeps
    // its full size there).
    public static boolean alwaysUseSelected, largeScreen;

    // The app's first run, sent with the places the user adds and edits.
    public static boolean firstRun;

    // The insurance quote: the vehicle catalogue, the plate look-up and the quote request.
    public static String amaspDadosCarro() {
        return backendPath("amasp/dados");
    }

    public static String amaspPlaca() {
        return backendPath("amasp/placa");
    }

    public static String amaspCotar() {
        return backendPath("amasp/cotar");
    }

    // The link that shows the driver's live location to whoever has it.
    public static String sGetLocationLink() {
        return backendPath("getLocationLink");
    }

    // Safety: the robbery alert (the active-alert check, the report, a status change), the alert
    // history's login, the panic button's check, the alert SMS number and its test.
    public static String sCheckHasAlert() { return backendPath("safety/checkHasAlert"); }
    public static String sSendRoubo() { return backendPath("safety/sendRoubo"); }
    public static String sChangeRoubos() { return backendPath("safety/changeRoubos"); }
    public static String sLoginPin() { return backendPath("safety/loginPin"); }
    public static String sCheckMAC() { return backendPath("safety/checkMAC"); }
    public static String sSaveNumber() { return backendPath("safety/saveNumber"); }
    public static String smsTest() { return backendPath("safety/smsTest"); }

    public static String sSupportFilePath() {
        return backendPath("support/");
    }

    // Groups: the search, the creation, and where the group pictures are served and stored.
    public static String sSearchSocialGroups() {
        return backendPath("searchSocialGroups");
    }

    public static String sAddSocialGroup() {
        return backendPath("addSocialGroup");
    }

    public static String sS3GroupsPath() {
        return backendPath("files/groups/");
    }

    public static String sS3GroupsPicturesPath() {
        return backendPath("files/groups_pictures/");
    }

    public static String sGroupsPicturesBuc() {
        return Base64.encodeToString("groups_pictures".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // The storage account's access key (the local storage stand-in takes any).
    public static String sAAK() {
        return Base64.encodeToString("local".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // The token that the backend's requests carry.
    public static String sLavaRapido() {
        return "local";
    }

    // Referral: bonus table, stats, payout request, payment history, and the Pix key (look-up, create/replace).
    public static String sGetReferralBonuses() { return backendPath("referral/bonuses"); }
    public static String sRefStats() { return backendPath("referral/stats"); }
    public static String sRefRequestPayment() { return backendPath("referral/requestPayment"); }
    public static String sRefPayGet() { return backendPath("referral/payments"); }
    public static String sCheckPix() { return backendPath("referral/pix"); }
    public static String sCheckPixCreateCode() { return backendPath("referral/optIn"); }

    public static String sReverseGeocode() {
        return backendPath("reverseGeocode");
    }

    public static String sFBURL() {
        return backendPath("fcm/send");
    }

    // The link-preview services' keys (the backend replacement takes any).
    public static String MetaTagAPIkey() {
        return "local";
    }

    public static String YoutubeMetaTagAPIkey() {
        return Base64.encodeToString("local".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // MAIN SCREEN: the map, the main menu, surge points and member alerts //////////////////////

    // The main menu's request code; the menu answers with MAIN_MENU_RESULT and an "action_type".
    static final int MAIN_MENU_REQUEST = 5151;
    static final int MAIN_MENU_RESULT = 51510;
    static final int TRIP_ESTIMATE_REQUEST = 5152;
    static final int ROBBERY_REQUEST = 5153;

    // The map (the MapView's GoogleMap, set by MapReadyListener) and the camera state it keeps.
    public static GoogleMap googleMap;
    MapView mapView;
    static LatLng defaultLocation = new LatLng(0, 0);
    static LatLng lastCenter, cameraCenter, prevCenter;
    static boolean initialFixDone, restoredFromPrefs, usingSavedLocation;
    static long lastCameraMs;
    static int cameraState;
    float currentZoom = 13.5f;
    boolean locationRequested, locationUiShown, hasSavedCenter, awaitingCenterMarker, pendingScaleAnim, movingToMarker, mapLoaded, isResumed;
    Runnable mapLayer;
    final List<Marker> markerManager = new ArrayList<>();

    // Map modes and panels. mapMode 2 is the surge-point mode, where a tap on the map places a point.
    static int mapMode;
    static boolean hasOpenMenu, isPlacingSurge, isEditing, isFollowing, isCompact, markerSelected, isSurgeMarker;
    static int selectedMarker = -1;
    static String selectedSurgeCode;
    static Typeface inputTypeface = Typeface.DEFAULT;
    static ImageView centerPin;
    static View alertPanel, alertPanelAlt;
    boolean searchOpen, menuOpen, isPromoOpen, analyzeAreaShown, isCancelled, surgeUnavailable, isWaitingBatteryPermission;
    View editPanel, menuPanel, surgeHint, surgeControls, voteProgress;
    View alertRow1, alertRow2, alertRow3, alertRow4, alertRow5, alertRow6, alertRow7, alertRow8, alertRow9, alertRow10;
    ImageView menuIcon;
    View btnA, btnB, btnC;
    TextView titleView, subtitleView, markerLabel, mapStatus;
    CompoundButton activeToggle;
    IndicatorSeekBar surgeProgress;
    String titleTextA, titleTextB, titleTextC, subtitleTextB, subtitleTextC, currentArea;
    String[] statusTitles = new String[0], statusSubtitles = new String[0];
    int statusIndex, statusSub, selectedMode, responseCount;
    float pinOffsetX, pinOffsetY;
    String targetLat = "", targetLon = "", selLat = "", selLon = "", editLat = "", editLon = "", latText = "", lngText = "";

    // What the map shows: surge points (markers, at most 50), surge circles and their labels, hexes.
    Marker[] markers = new Marker[50];
    Marker[] markerList = new Marker[100];
    Circle[] circles = new Circle[100];
    Polygon hexOverlay, pendingHexOverlay, selectedHex;
    Circle areaOverlay;
    int hexSize = 500;
    JSONArray markerArray = new JSONArray();
    JSONArray promoArray = new JSONArray();
    FirebaseFirestore firestore;

    // Binds the main screen's views and asks for the map; the menu button opens the main menu.
    private void setupMainScreen(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);
        centerPin = findViewById(R.id.centerPin);
        surgeHint = findViewById(R.id.surgeHint);
        surgeControls = findViewById(R.id.surgeControls);
        markerLabel = findViewById(R.id.markerLabel);
        activeToggle = findViewById(R.id.activeToggle);
        surgeProgress = findViewById(R.id.surgeProgress);
        statusText = findViewById(R.id.statusText);
        mapStatus = findViewById(R.id.mapStatus);
        menuIcon = findViewById(R.id.menuIcon);
        menuPanel = findViewById(R.id.menuPanel);
        firestore = FirebaseFirestore.getInstance();
        alertPanel = findViewById(R.id.alertPanel);
        alertPanelAlt = findViewById(R.id.alertPanelAlt);
        alertTitleText = findViewById(R.id.alertTitleText);
        alertButton = findViewById(R.id.alertButton);
        alertLoadingView = findViewById(R.id.alertLoadingView);
        alertInfoLayout = findViewById(R.id.alertInfoLayout);
        alertActionsLayout = findViewById(R.id.alertActionsLayout);
        carInfoText = findViewById(R.id.carInfoText);
        callRow = findViewById(R.id.callRow);
        callButton = findViewById(R.id.callButton);
        callLabel = findViewById(R.id.callLabel);
        otherPhoneRow = findViewById(R.id.otherPhoneRow);
        otherPhoneButton = findViewById(R.id.otherPhoneButton);
        alertPicView = findViewById(R.id.alertPicView);
        memberPicProgress = findViewById(R.id.memberPicProgress);
        leftPanel = findViewById(R.id.serviceSwitches);
        rightPanel = findViewById(R.id.bottomBar);
        hidePicProgress = memberPicProgress;
        hideTitleView = alertTitleText;
        hideFrame = findViewById(R.id.alertFrame);
        alertRow1 = findViewById(R.id.alertRow1);
        alertRow2 = findViewById(R.id.alertRow2);
        alertRow3 = findViewById(R.id.alertRow3);
        alertRow4 = findViewById(R.id.alertRow4);
        alertRow5 = findViewById(R.id.alertRow5);
        alertRow6 = findViewById(R.id.alertRow6);
        alertRow7 = findViewById(R.id.alertRow7);
        alertRow8 = findViewById(R.id.alertRow8);
        alertRow9 = findViewById(R.id.alertRow9);
        alertRow10 = findViewById(R.id.alertRow10);
        findViewById(R.id.mainMenuButton).setOnClickListener(v -> startActivityForResult(new Intent(this, MainMenuActivity.class), MAIN_MENU_REQUEST));
        findViewById(R.id.surgePointsButton).setOnClickListener(v -> setMapMode(mapMode == 2 ? 0 : 2));
        findViewById(R.id.analyzeButton).setOnClickListener(v -> startAnalyze(this));
        // The selected surge point's switch and seek bar write their change back to its file.
        activeToggle.setOnClickListener(v -> {
            activeToggle.setText(getString(activeToggle.isChecked() ? R.string._Active : R.string.Inactive));
            saveSelectedSurge("active", activeToggle.isChecked());
        });
        surgeProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                double minSurge = AppHelper.getInstance().roundDouble(surgeProgress.getProgressFloat(), 1);
                statusText.setText(getString(R.string.notify_when_reach_) + " " + minSurge + "x");
                saveSelectedSurge("min_surge", minSurge);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The alert panel: each phone button dials its number, the member's picture opens large.
        callButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag()))));
        otherPhoneButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + otherPhoneButton.getText()))));
        alertPicView.setOnClickListener(v -> startActivity(new Intent(this, SocialAlertPicturesActivity.class)
                .putExtra(StringDecoder.decode(-141185714302542L), true).putExtra(StringDecoder.decode(-141215779073614L), (String) v.getTag())));
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new MapReadyListener(this));
    }

    // A change of the selected surge point, kept in surgepoints.json.
    void saveSelectedSurge(String key, Object value) {
        JSONArray points = getSurgePoints(this);
        if (selectedMarker < 0 || selectedMarker >= points.length()) return;
        try {
            points.getJSONObject(selectedMarker).put(key, value);
            Files.write(surgePointsFile(this).toPath(), points.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    // The driver's position: once the location permission is granted, the last known fix and each
    // new one are kept in MasterApplication.maxSpeed / totalDistance.
    final LocationListener positionListener = location -> {
        MasterApplication.maxSpeed = location.getLatitude();
        MasterApplication.totalDistance = location.getLongitude();
    };
    boolean listeningToPosition;

    void listenToPosition() {
        if (listeningToPosition || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) positionListener.onLocationChanged(last);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 20, positionListener, getMainLooper());
        listeningToPosition = true;
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(positionListener);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        listenToPosition();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        mapView.onPause();
        super.onPause();
    }

    // Back closes an open alert panel (and shows its frame again, so the next marker tap opens a
    // fresh one) before it leaves the screen.
    @Override
    public void onBackPressed() {
        if (alertPanel.getVisibility() == View.VISIBLE) {
            alertPanel.setVisibility(View.GONE);
            hideFrame.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAIN_MENU_REQUEST && resultCode == MAIN_MENU_RESULT && data != null) {
            onMainMenuAction(data.getIntExtra("action_type", 0));
        } else if (requestCode == TRIP_ESTIMATE_REQUEST && resultCode == RESULT_OK && data != null) {
            showTripEstimate(data);
        } else if (requestCode == ROBBERY_REQUEST && resultCode == RESULT_OK && data != null && data.hasExtra("lat")) {
            // A reported robbery: the map goes to where it happened.
            moveCameraTo(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0), true);
        }
    }

    // The robbery report, opened for a result from its main-screen button.
    public void openRobberyReport(View button) {
        startActivityForResult(new Intent(this, RouboInformarActivity.class), ROBBERY_REQUEST);
    }

    // The main menu's choice: 1 to 4 the distance options, 5 to 10 the place categories, 12 the
    // meter, 14 the trip estimate.
    void onMainMenuAction(int actionType) {
        if (actionType >= 1 && actionType <= 4) {
            sendOneClickOtp(actionType);
        } else if (actionType >= 5 && actionType <= 10) {
            showPlaceCategory(actionType);
        } else if (actionType == 12) {
            // The meter's action that starts a new trip.
            startActivity(new Intent().setClassName(this, "com.galroren.rebu.MeterActivity").setAction(StringDecoder.decode(-932271445585486L)));
        } else if (actionType == 14) {
            startActivityForResult(new Intent().setClassName(this, "com.galroren.rebu.PlaceswidgetActivity"), TRIP_ESTIMATE_REQUEST);
        }
    }

    // The trip estimate: the distance from the driver to the place picked in the place search.
    void showTripEstimate(Intent place) {
        LatLng from = MasterApplication.maxSpeed != 0.0 ? new LatLng(MasterApplication.maxSpeed, MasterApplication.totalDistance) : defaultLocation;
        double meters = calculateDistance(from.latitude, from.longitude, place.getDoubleExtra("lat", 0), place.getDoubleExtra("lng", 0));
        mapStatus.setText(place.getStringExtra("text") + ": " + AppHelper.getInstance().formatOtpDistance((int) meters, this, false));
        mapStatus.setVisibility(View.VISIBLE);
    }

    // Surge-point mode (2) or plain map (0): the hint tells how to place a point.
    void setMapMode(int mode) {
        mapMode = mode;
        surgeHint.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        if (mode != 2) {
            surgeControls.setVisibility(View.GONE);
            markerSelected = false;
            selectMarker(-1);
        }
    }

    static void selectMarker(int index) {
        selectedMarker = index;
    }

    static int getSelectedSurge() {
        return selectedMarker;
    }

    // Draws the saved surge points as markers titled "#N name".
    static void setupMapLayers(MainActivity activity) {
        JSONArray points = getSurgePoints(activity);
        for (int i = 0; i < points.length() && i < activity.markers.length; i++) {
            try {
                JSONObject point = points.getJSONObject(i);
                activity.markers[i] = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(point.getDouble("lat"), point.getDouble("lon")))
                        .title("#" + (i + 1) + " " + point.getString("title"))
                        .anchor(0.5f, 0.5f)
                        .icon(AppHelper.getInstance().drawableToBitmap(activity, R.drawable.ic_filter_center_focus_black_24dp)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activity.mapLoaded = true;
        activity.loadMemberAlerts();
        activity.loadSponsoredPlaces();
        // The start frame fades out; its listener slides the panels in and starts MasterService.
        FrameLayout startFrame = activity.findViewById(R.id.startFrame);
        startFrame.animate().alpha(0f).setDuration(300).setListener(new PanelAnimationListener(activity, startFrame, false, false, false, false)).start();
    }

    // The side panels that slide in once the start frame is gone, and the group members' status
    // labels (none on this screen).
    View leftPanel, rightPanel;
    static TextView offlineLabel, loadingLabel;

    // The service may start unless the app is disabled or blocked (ProfileActivity starts it then).
    static boolean canStartService(MainActivity activity) {
        return !MasterApplication.isDisabled && !MasterApplication.isBlocked;
    }

    static boolean isTracking(MainActivity activity) {
        return AppHelper.getInstance().isServiceRunning(MasterService.class, activity);
    }

    void setPanelVisible(boolean visible) {
        infoPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void refreshMembers() {
        loadMemberAlerts();
    }

    // The sponsored places, as the backend lists them: kept in promoArray and drawn as markers of
    // info type 6, whose tap opens the place's screen.
    void loadSponsoredPlaces() {
        new OkHttpClient().newCall(new Request.Builder().url(backendUrl + "promo/places").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.log("PROMO", "failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                runOnUiThread(() -> drawSponsoredPlaces(body));
            }
        });
    }

    private void drawSponsoredPlaces(String json) {
        try {
            promoArray = new JSONArray(json);
            for (int i = 0; i < promoArray.length(); i++) {
                JSONObject place = promoArray.getJSONObject(i);
                InfoWrapper info = new InfoWrapper();
                info.setInfo_type(6);
                info.setInfo_object(i);
                googleMap.addMarker(new MarkerOptions().position(new LatLng(place.getDouble("lat"), place.getDouble("lon")))
                        .title(place.optString("title")).icon(AppHelper.getInstance().drawableToBitmap(this, R.drawable.fuel_pump))).setTag(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void moveCameraTo(double lat, double lon, boolean animate) {
        if (googleMap == null) return;
        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
        if (animate) googleMap.animateCamera(update);
        else googleMap.moveCamera(update);
    }

    // Run by app.log.MainActivityTask: shows the map's container in the night or day style, with the
    // surge markers, and the camera on the markers (fitBounds) or on the driver.
    public static void updateMapContainer(MainActivity activity, FrameLayout mapContainer, boolean animateCamera, boolean showMarkers, boolean darkMode, boolean fitBounds) {
        if (googleMap == null) return;
        mapContainer.setVisibility(View.VISIBLE);
        googleMap.setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(activity, darkMode ? R.raw.night_style : R.raw.default_style));
        if (showMarkers) setupMapLayers(activity);
        com.google.android.gms.maps.model.LatLngBounds.Builder bounds = new com.google.android.gms.maps.model.LatLngBounds.Builder();
        for (Marker marker : activity.markers) if (marker != null) bounds.include(marker.getPosition());
        if (fitBounds && activity.markers[0] != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds.build(), 50);
            if (animateCamera) googleMap.animateCamera(update);
            else googleMap.moveCamera(update);
        } else {
            moveCameraTo(MasterApplication.maxSpeed, MasterApplication.totalDistance, animateCamera);
        }
    }

    void moveCamera(double lat, double lon, float zoom, boolean animate) {
        currentZoom = zoom;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom);
        if (animate) googleMap.animateCamera(update);
        else googleMap.moveCamera(update);
    }

    void moveToLocation(double lat, double lon, boolean animate, boolean zoomIn) {
        moveCamera(lat, lon, zoomIn ? currentZoom + 1 : currentZoom, animate);
    }

    static void applyCameraState(int state, boolean animate) {
        cameraState = state;
    }

    // The driver's fix becomes the place the map falls back to.
    void requestLocationUpdate(double lat, double lon, MainActivity activity, int requestCode) {
        defaultLocation = new LatLng(lat, lon);
    }

    void showMapStatus(MainActivity activity, boolean visible) {
        mapStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Refreshes the selection every minute while the screen lives.
    void startMapRefresh(MainActivity activity) {
        mapLayer = new Runnable() {
            @Override
            public void run() {
                refreshSelection();
                mapView.postDelayed(this, 60000);
            }
        };
        mapView.postDelayed(mapLayer, 60000);
    }

    // Shows the selected surge point again with its name.
    void refreshSelection() {
        if (selectedMarker >= 0 && markers[selectedMarker] != null) {
            markerLabel.setText(markers[selectedMarker].getTitle());
        }
    }

    void collapseSheet(MainActivity activity, Context context) {
        isCompact = false;
    }

    void hideMenuPanels(MainActivity activity, Context context) {
        hasOpenMenu = false;
        menuOpen = false;
        menuPanel.setVisibility(View.GONE);
    }

    void setSearchOpen(boolean open) {
        searchOpen = open;
    }

    // Opens navigation to the chosen area.
    void startDrive() {
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + targetLat + "," + targetLon + "?q=" + targetLat + "," + targetLon));
        startActivity(navigation);
    }

    // The distance option N of the main menu: the area within Remote Config's
    // otp_option_meters_N of the driver is drawn on the map.
    void sendOneClickOtp(int option) {
        int meters = (int) FirebaseRemoteConfig.getInstance().getLong("otp_option_meters_" + option);
        if (areaOverlay != null) areaOverlay.remove();
        LatLng center = MasterApplication.maxSpeed != 0.0 ? new LatLng(MasterApplication.maxSpeed, MasterApplication.totalDistance) : defaultLocation;
        areaOverlay = googleMap.addCircle(new CircleOptions().center(center).radius(meters).strokeWidth(3f)
                .strokeColor(Color.rgb(30, 110, 230)).fillColor(Color.argb(50, 30, 110, 230)));
        mapStatus.setText(AppHelper.getInstance().formatOtpDistance(meters, this, false));
        mapStatus.setVisibility(View.VISIBLE);
    }

    // The free slot of a marker or circle array (the last one when all are taken).
    int findFreeSlot(Object[] slots) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) return i;
        }
        return slots.length - 1;
    }

    // A surge reading of an analyzed point, kept by the point's index.
    static void recordSurge(MainActivity activity, LatLng point, Double surge, int index) {
        activity.surgeReadings.put(index, surge);
    }

    final Map<Integer, Double> surgeReadings = new ConcurrentHashMap<>();

    // Hex grid of the surge votes: pointy hexes hexSize meters across, snapped from any point.
    double computeHexSize(int size) {
        return size / Math.sqrt(3.0) / 100000.0;
    }

    LatLng snapToGrid(double lat, double lon) {
        double radius = computeHexSize(hexSize);
        double q = (Math.sqrt(3.0) / 3.0 * lon - lat / 3.0) / radius;
        double r = (2.0 / 3.0 * lat) / radius;
        double x = q, z = r, y = -x - z;
        double rx = Math.round(x), ry = Math.round(y), rz = Math.round(z);
        if (Math.abs(rx - x) > Math.abs(ry - y) && Math.abs(rx - x) > Math.abs(rz - z)) rx = -ry - rz;
        else if (Math.abs(ry - y) <= Math.abs(rz - z)) rz = -rx - ry;
        return new LatLng(radius * 1.5 * rz, radius * Math.sqrt(3.0) * (rx + rz / 2.0));
    }

    // Draws the hex around center: green for an up vote, red for a down vote, grey with none.
    void addHexOverlay(MainActivity activity, LatLng center, int vote, boolean pending, double radius) {
        PolygonOptions hex = new PolygonOptions().clickable(true).strokeWidth(2f);
        for (int k = 0; k < 6; k++) {
            hex.add(new LatLng(center.latitude + radius * Math.cos(Math.toRadians(60 * k)), center.longitude + radius * Math.sin(Math.toRadians(60 * k))));
        }
        int color = vote > 0 ? Color.rgb(40, 170, 60) : vote < 0 ? Color.rgb(210, 50, 40) : Color.GRAY;
        hex.strokeColor(color).fillColor(Color.argb(70, Color.red(color), Color.green(color), Color.blue(color)));
        if (pending) pendingHexOverlay = googleMap.addPolygon(hex);
        else hexOverlay = googleMap.addPolygon(hex);
    }

    // The tapped hex: its centre's coordinates are shown.
    void showSurgeInfo(LatLng hexCenter) {
        addHexOverlay(this, hexCenter, 0, false, computeHexSize(hexSize));
        mapStatus.setText(latText + ", " + lngText);
        mapStatus.setVisibility(View.VISIBLE);
    }

    // Sends a surge vote of a hex to the backend.
    void postVote(String json, MainActivity activity) {
        Request request = new Request.Builder().url(backendUrl + "surge/vote")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.log("VOTE", "failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    // A sponsored area chosen on the map: its code is shown.
    void showSurgeArea(String code) {
        mapStatus.setText(code);
        mapStatus.setVisibility(View.VISIBLE);
    }

    // A reported vehicle: the alert panel shows its model and plate.
    static void showThiefAlert(MainActivity activity, VehicleSighting sighting) {
        alertPanel.setVisibility(View.VISIBLE);
        activity.alertTitleText.setText(sighting.getModelo() + " " + sighting.getPlaca());
        activity.alertTitleText.setVisibility(View.VISIBLE);
    }

    // The place category of the main menu (5 danger, 6 GNV, 7 eat, 8 restrooms, 9 car wash,
    // 10 tyre shops): its places around the map's centre, as the backend lists them, are drawn as
    // markers.
    int placeCategory;
    final List<Marker> placeMarkers = new ArrayList<>();

    void showPlaceCategory(int category) {
        placeCategory = category;
        for (Marker marker : placeMarkers) marker.remove();
        placeMarkers.clear();
        LatLng center = googleMap.getCameraPosition().target;
        Request request = new Request.Builder().url(backendUrl + "places?category=" + category + "&lat=" + center.latitude + "&lon=" + center.longitude).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.log("PLACES", "failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                runOnUiThread(() -> drawPlaces(category, body));
            }
        });
    }

    private void drawPlaces(int category, String json) {
        if (category != placeCategory || googleMap == null) return;
        try {
            JSONArray places = new JSONArray(json);
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(place.getDouble("lat"), place.getDouble("lon")))
                        .title(place.optString("name")));
                InfoWrapper info = new InfoWrapper();
                info.setInfo_type(7);
                info.setInfo_object(place);
                marker.setTag(info);
                placeMarkers.add(marker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // A tapped place marker (info type 7) opens the edit screen of its category (6 GNV, 8 restrooms,
    // 9 car wash) with the place's fields as the screen reads them.
    boolean openPlace(JSONObject place) {
        Intent edit = new Intent();
        int category = place.optInt("category");
        if (category == 9) {
            edit.setClassName(this, "com.galroren.rebu.EditLavaActivity")
                    .putExtra("name", place.optString("name")).putExtra("open_hours", place.optInt("open_hours", 1))
                    .putExtra("open_sundays", place.optBoolean("open_sundays")).putExtra("price", place.optDouble("price", 0))
                    .putExtra("has_higien", place.optBoolean("has_higien")).putExtra("active", place.optBoolean("active", true))
                    .putExtra("unique_id", place.optString("unique_id")).putExtra("lat", place.optDouble("lat")).putExtra("lon", place.optDouble("lon"));
        } else if (category == 8) {
            edit.setClassName(this, "com.galroren.rebu.EditSanitActivity")
                    .putExtra(StringDecoder.decode(-741476113395278L), place.optString("name")).putExtra(StringDecoder.decode(-741497588231758L), place.optInt("open_hours", 1))
                    .putExtra(StringDecoder.decode(-741544832872014L), place.optBoolean("open_sundays")).putExtra(StringDecoder.decode(-741600667446862L), place.optBoolean("free"))
                    .putExtra(StringDecoder.decode(-741665091956302L), place.optBoolean("active", true)).putExtra(StringDecoder.decode(-741729516465742L), place.optString("unique_id"))
                    .putExtra(StringDecoder.decode(-741695156727374L), place.optDouble("lat")).putExtra(StringDecoder.decode(-741712336596558L), place.optDouble("lon"));
        } else if (category == 6) {
            edit.setClassName(this, "com.galroren.rebu.EditGnvActivity")
                    .putExtra(StringDecoder.decode(-556302893395534L), place.optString("name")).putExtra(StringDecoder.decode(-556324368232014L), place.optInt("open_hours", 1))
                    .putExtra(StringDecoder.decode(-556371612872270L), place.optBoolean("open_sundays")).putExtra(StringDecoder.decode(-556427447447118L), place.optDouble("price", 0))
                    .putExtra(StringDecoder.decode(-556461807185486L), place.optInt("flag", -1)).putExtra(StringDecoder.decode(-556547706531406L), place.optBoolean("active", true))
                    .putExtra(StringDecoder.decode(-556612131040846L), place.optString("unique_id"))
                    .putExtra(StringDecoder.decode(-556577771302478L), place.optDouble("lat")).putExtra(StringDecoder.decode(-556594951171662L), place.optDouble("lon"));
        } else {
            return false;
        }
        startActivity(edit);
        return true;
    }

    // The alert panel: who sent the alert, the car, the phones and the picture.
    TextView alertTitleText, carInfoText;
    static Button alertButton;
    static ProgressBar hidePicProgress;
    static TextView hideTitleView;
    static FrameLayout hideFrame;
    View alertLoadingView, alertInfoLayout, alertActionsLayout, callRow, otherPhoneRow, callLabel;
    Button callButton, otherPhoneButton;
    ImageView alertPicView;
    ProgressBar memberPicProgress;

    // The group members on alert, read from each active group's members_position, are shown as
    // markers with their alert (info type 5).
    void loadMemberAlerts() {
        if (MasterApplication.accounts == null) return;
        for (UserStatus account : MasterApplication.accounts) {
            if (account.isDeactivated()) continue;
            firestore.collection("social_groups_info").document(account.getId()).collection("members_position").get()
                    .addOnSuccessListener(members -> {
                        for (DocumentSnapshot document : members.getDocuments()) {
                            CarMember member = document.toObject(CarMember.class);
                            if (member == null || !member.isIs_on_alert() || googleMap == null) continue;
                            AlertInfo alert = new AlertInfo();
                            alert.setAlert_user_id(member.getUserID());
                            alert.setAlert_user_name(member.getName());
                            alert.setAlert_user_pic(member.getPic_name());
                            alert.setAlert_group_id(account.getId());
                            alert.setIs_on_alert(true);
                            InfoWrapper info = new InfoWrapper();
                            info.setInfo_type(5);
                            info.setInfo_object(alert);
                            Marker marker = googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(member.getLat(), member.getLon()))
                                    .title(member.getName()));
                            marker.setTag(info);
                        }
                    });
        }
    }

    // A message over the map, with its icon.
    void showMessage(String text, int iconId) {
        mapStatus.setText(text);
        mapStatus.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        mapStatus.setVisibility(View.VISIBLE);
    }

    // A member's picture as a round marker icon, with a red ring borderWidth pixels wide.
    Bitmap renderIcon(Context context, int borderWidth, Drawable picture) {
        int size = 96;
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Path circle = new Path();
        circle.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        picture.setBounds(0, 0, size, size);
        picture.draw(canvas);
        if (borderWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(borderWidth);
            ring.setColor(Color.RED);
            canvas.drawCircle(size / 2f, size / 2f, (size - borderWidth) / 2f, ring);
        }
        return icon;
    }

    // The app's Firebase Storage bucket (Base64, URL-safe), kept by the local storage stand-in.
    public static String sFirebaseStorage() {
        return Base64.encodeToString("gs://rebu-storage".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
    public static String sDbUrl() {
        return sFirebaseStorage();
    }
    // 2 in night mode, 1 in day mode.
    public static int getDisplayMode(android.content.Context context) {
        int night = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return night == android.content.res.Configuration.UI_MODE_NIGHT_YES ? 2 : 1;
    }

    // The main screen's views that the profile screen updates (car, greeting, upload panel).
    public static ImageView carImageView;
    public static TextView introText;
    public static TextView statusText;
    public static TextView statusSubText;
    public static FrameLayout overlayFrame;
    public static TextView overlayText;
    public static ProgressBar overlayProgress;
    public static View overlayButton;
    public static CompoundButton uploadToggle;

    // Profile: the prize-draw numbers and results, the profile edit and the profile photos.
    public static String sSorteioNumbers() {
        return backendPath("sorteioNumbers");
    }

    public static String sSorteioResults() {
        return backendPath("sorteioResults");
    }

    public static String sEditProfile() {
        return backendPath("editProfile");
    }

    // Sign-up: whether the server has a profile for an e-mail, and the new profile (or its e-mail link).
    public static String sCheckEmail() {
        return backendPath("checkEmail");
    }

    public static String sCreatePsswlessProfile() {
        return backendPath("createPsswlessProfile");
    }

    public static String sPhotoBuc() {
        return Base64.encodeToString("photos".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String sS3PhotosPath() {
        return backendPath("files/photos/");
    }

    // The user is in as many groups as the free plan allows: offers the subscription.
    public static void showLimitDialog(Activity activity, Context context, boolean viaLink) {
        new AlertDialog.Builder(context)
                .setMessage(styleText(textStyle, context.getString(R.string.group_full_buy)))
                .setNegativeButton(styleText(titleStyle, context.getString(R.string.CANCEL)), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(styleText(titleStyle, context.getString(R.string.Sign_PREMIUM)),
                        (dialog, which) -> AppHelper.getInstance().openSubscribeActivity(activity, 7))
                .show();
    }

    // The user is in the most groups anyone may join.
    public static void showMaxLimitDialog(Activity activity, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(styleText(textStyle, context.getString(R.string.groups_max_reached)))
                .setPositiveButton(styleText(titleStyle, context.getString(R.string.OK)), (dialog, which) -> dialog.dismiss())
                .show();
    }

    // The price estimates that the surge analysis reads, served by the backend replacement.
    public static String sPriceEstimates() {
        return backendUrl + "v1/estimates/price?";
    }

    // The surge analysis: the driver's point and the six around it, one hex apart, each asked for
    // its surge and drawn as an area that offers the drive to it.
    static void startAnalyze(MainActivity activity) {
        activity.analyzeAreaShown = true;
        LatLng center = MasterApplication.maxSpeed != 0.0 ? new LatLng(MasterApplication.maxSpeed, MasterApplication.totalDistance) : defaultLocation;
        double step = activity.hexSize / 100000.0;
        for (int i = 0; i < 7; i++) {
            LatLng point = i == 0 ? center : new LatLng(center.latitude + step * Math.cos(Math.toRadians(60 * i)), center.longitude + step * Math.sin(Math.toRadians(60 * i)));
            new SurgeFetchTask(activity, point, i, 1.0).execute();
        }
    }
}
