package com.galroren.rebu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.graphics.Typeface;
import android.net.Uri;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.nio.file.Files;

import app.data2.AppHelper;
import app.log.TypefaceSpan;

/**
 * The main screen. Also holds the static helpers and values that the other screens share.
 */
public class MainActivity extends AppCompatActivity {

    // The app's two text faces: body text and titles (dialog titles, buttons).
    public static Typeface textStyle = Typeface.DEFAULT;
    public static Typeface titleStyle = Typeface.DEFAULT_BOLD;

    // Set while a date picker dialog is open.
    public static boolean isPickingDate;

    // Display names of the ride apps, by the name that the app lists give them.
    public static Map<String, String> appDisplayNames = new HashMap<>();

    // The app's backend: every URL getter below is built from this one base. It points at this
    // machine, where the backend replacement (backend.BackendServer) answers.
    public static String backendUrl = "http://127.0.0.1:8080/";

    public static String sReceiveMovingData() { return backendPath("receiveMovingData"); }
    public static String sGetAreas() { return backendPath("getAreas"); }
    public static String sBAKBucket() { return backendPath("bak/"); }
    // The backup bucket: its name, its access key and (sBAKBucket) its public URL.
    public static String sBackup() { return Base64.encodeToString("rebu-backup".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP); }
    public static String sAuth() { return backendPath("auth"); }

    // The backend's scheme and host alone: its callers add their own port.
    public static String sDdns() {
        Uri base = Uri.parse(backendUrl);
        return Base64.encodeToString((base.getScheme() + "://" + base.getHost()).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // Test and debug builds: the danger-zone alerts run with mock locations and without vibration.
    public static boolean testMode = false;
    public static boolean debugMode = false;
    public static boolean isPremiumPlus = false;
    // Mock locations: allowed by the user, or ignored, for the car-taxi trace.
    public static boolean mockLocationAllowed = false;
    public static boolean mockLocationIgnored = false;
    // The driver's last known position.
    public static double lastLatitude = 0;
    public static double lastLongitude = 0;

    // The app's remote settings.
    public static FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    // The switches of the background services.
    public static Switch cartaxiSwitch;
    public static Switch dangerZoneSwitch;
    public static Switch monitorSwitch;

    private static JSONArray surgePoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btOpenMoney).setOnClickListener(v -> startActivity(new Intent(this, MoneyActivity.class)));

        cartaxiSwitch = findViewById(R.id.cartaxiSwitch);
        dangerZoneSwitch = findViewById(R.id.dangerZoneSwitch);
        monitorSwitch = findViewById(R.id.monitorSwitch);
        MainControls.dinamicaSwitch = findViewById(R.id.dinamicaSwitch);
        bindServiceSwitch(cartaxiSwitch, ServiceCartaxi.class);
        bindServiceSwitch(dangerZoneSwitch, ServiceDanger.class);
        bindServiceSwitch(monitorSwitch, ServiceMonitor.class);
        bindServiceSwitch(MainControls.dinamicaSwitch, ServiceDinamico.class);
        findViewById(R.id.autoAcceptFilterButton).setOnClickListener(v -> startActivity(new Intent(this, AutoAcceptFilterActivity.class)));
    }

    // A switch that starts its foreground service when turned on and stops it when turned off.
    private void bindServiceSwitch(Switch serviceSwitch, Class<?> serviceClass) {
        serviceSwitch.setOnCheckedChangeListener((button, checked) -> {
            Intent intent = new Intent(this, serviceClass);
            if (checked) {
                if (serviceClass == ServiceDinamico.class) {
                    ServiceDinamico.surgeAreas = getSurgePoints(this);
                    ServiceDinamico.surgeAreasCopy = ServiceDinamico.surgeAreas;
                    ServiceDinamico.markerCount = ServiceDinamico.surgeAreas.length();
                    intent.putExtra("nowLat", lastLatitude);
                    intent.putExtra("nowLon", lastLongitude);
                }
                startForegroundService(intent);
            } else {
                stopService(intent);
            }
        });
    }

    // The user's surge points, read once from their file (surgepoints.json).
    public static JSONArray getSurgePoints(android.content.Context context) {
        if (surgePoints == null) {
            surgePoints = new JSONArray();
            File file = new File(context.getFilesDir(), "surgepoints.json");
            try {
                if (file.exists()) surgePoints = new JSONArray(new String(Files.readAllBytes(file.toPath())));
            } catch (java.io.IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return surgePoints;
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

    // A backend URL, Base64 (URL-safe) as the callers decode it.
    private static String backendPath(String path) {
        return Base64.encodeToString((backendUrl + path).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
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
}
