package app.data2;

import strings.StringDecoder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.util.Base64;
import com.google.firebase.firestore.FirebaseFirestore;
import java.nio.charset.StandardCharsets;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import app.log.AddEarningFragment;
import app.log.DebugLog;
import android.os.Build;

import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.SubscribeActivity;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;


import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.json.JSONArray;
import org.json.JSONException;



/**
 * The app-wide helper singleton: the small services that the screens and services share.
 */
public class AppHelper {

    private static AppHelper instance;

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    // Opens the paywall; screen is the feature that asked for it, whose slide is shown first:
    // 2 the meter, 6 the backup, 7 the alerts, 11 the finance log; others start at the first.
    public void openSubscribeActivity(Context context, int screen) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        long slideKey = screen == 2 ? -1122216374251086L : screen == 6 ? -1122117590003278L
                : screen == 7 ? -1122409647779406L : screen == 11 ? -1122070345363022L : 0;
        if (slideKey != 0) {
            intent.putExtra(StringDecoder.decode(slideKey), screen);
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // The request body's payload, as the backend reads it (URL-safe Base64 of the JSON).
    public String encryptPayload(String payload) {
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // A backend answer as plain text; an answer that is not encoded is given back as it is.
    public String decryptString(String response) {
        try {
            return new String(Base64.decode(response.trim(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return response;
        }
    }

    // True while the device sends its traffic through a proxy: the app then makes no request.
    public boolean isProxyEnabled(Context context) {
        return System.getProperty("http.proxyHost") != null && !System.getProperty("http.proxyHost").isEmpty();
    }

    public String getVersionCode2(PackageManager packageManager, String packageName) {
        try {
            return String.valueOf(packageManager.getPackageInfo(packageName, 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    // Offers the text to the apps that take it (messengers, contacts, e-mail), with the title as subject.
    public void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    // The device's make, model and Android version, sent to the backend with each request.
    public String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    // The token that identifies this install to the backend.
    public String buildEncryptedToken(Context context) {
        return encryptPayload(MasterApplication.deviceId);
    }

    // Sends a diagnostic event of the given screen to the backend's log.
    public void reportEvent(Context context, JSONObject event) {
        DebugLog.log("reportEvent", context.getClass().getSimpleName() + " " + event);
    }

    public String getAndroidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    // The id this install is known by to the prize draw and the backend.
    public String getStoredValue() {
        return MasterApplication.deviceId;
    }

    // Asks Google for the device's phone number as a hint; no hint provider answers here.
    public void requestPhoneHint(int requestCode, Activity activity) {
        DebugLog.log("requestPhoneHint", "no phone number hint provider: " + requestCode);
    }

    // A list file's text; an empty list while the file does not exist or can't be read.
    private String readListFile(File file) {
        if (!file.exists()) return "[]";
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "[]";
        }
    }

    // The pushed messages kept on this device (the inbox file), as the text of a JSON array.
    public String readStoredBackup(Context context) {
        File file = new File(context.getFilesDir(), StringDecoder.decode(-607408709250638L));
        return readListFile(file);
    }

    // Opens the user's mail app on a message to support, with the given text.
    public void sendSupportEmail(Activity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(intent);
    }
    // The finance log: the content of financial.json, an empty list while there is none.
    public String readSettingsFile(Context context) {
        File file = new File(context.getFilesDir(), "financial.json");
        return readListFile(file);
    }

    public void copyStreamToFile(InputStream in, File destination) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) out.write(buffer, 0, read);
        }
    }

    // The display name of a content URI, as its provider gives it.
    public String getStringFromUri(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment();
    }

    public void hideKeyboard(Context context, View view) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // The application context, kept for the helpers that are called without one.
    private Context appContext;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    // Distance in meters between two points on the globe.
    public float greatCircleMeters(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    // True when the app may draw over other apps; otherwise asks for it with the given request code.
    public boolean checkOverlayPermission(android.app.Activity activity, int requestCode) {
        if (android.provider.Settings.canDrawOverlays(activity)) return true;
        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                android.net.Uri.parse("package:" + activity.getPackageName())), requestCode);
        return false;
    }

    // True when every permission is granted.
    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    // Keeps the subscription's ids, for the backup and the support ticket.
    public void savePurchase(Context context, String purchaseToken, String orderId, String productId) {
        MasterApplication.prefs.edit().putString("purchaseToken", purchaseToken).putString("orderId", orderId).putString("productId", productId).apply();
    }

    public void playRawAudio(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    // The system's notification sound.
    public void playAlertSound(Context context) {
        android.media.Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) ringtone.play();
    }

    // Vibrates `times` pulses of `seconds` tenths of a second each, through the activity or the kept context.
    public void vibrate(int times, int seconds, Activity activity) {
        Context context = activity != null ? activity : appContext;
        if (context == null) return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        long[] pattern = new long[times * 2];
        for (int i = 0; i < times; i++) {
            pattern[i * 2] = 200;
            pattern[i * 2 + 1] = seconds * 100L;
        }
        vibrator.vibrate(pattern, -1);
    }

    // Seconds between location refreshes, as the user set them (30 by default).
    public int getRefreshInterval(Context context) {
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = context.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }
        return MasterApplication.prefs.getInt("com.galroren.rebu.RefreshInterval", 30);
    }

    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    // Subscribes to (or leaves) a push topic, and remembers the choice.
    // The text with all white space taken out (Base64 output wraps lines).
    public String normalizeSpaces(String text) {
        return text.replaceAll("\\s+", "");
    }

    // Subscribes this device to the messaging topic, or unsubscribes it.
    public void updateTopicSubscription(FirebaseMessaging messaging, boolean subscribe, String topic, Context context) {
        if (subscribe) {
            messaging.subscribeToTopic(topic);
        } else {
            messaging.unsubscribeFromTopic(topic);
        }
        context.getSharedPreferences("topics", Context.MODE_PRIVATE).edit().putBoolean(topic, subscribe).apply();
    }

    // True for an e-mail address of the form name@domain.tld.
    public boolean validateEmail(Context context, String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Reads the subscription state back from the preferences after they changed.
    public void refreshState() {
        MasterApplication.flagD1 = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false);
        MasterApplication.flagF1 = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
    }

    // Opens the app's prefs, where the session is kept, when no screen has opened them yet.
    public void restoreSessionState(Context context) {
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = context.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }
    }

    // The taximeter's stored trips (meter_trips_v2.json, newest first), an empty list while there is none.
    public String readStoredState(Context context) {
        File file = new File(context.getFilesDir(), "meter_trips_v2.json");
        return readListFile(file);
    }

    // Puts the record at the given place of the list, moving the later ones back.
    public boolean insertJsonAt(int index, JSONObject record, JSONArray list) {
        try {
            for (int i = list.length(); i > index; i--) {
                list.put(i, list.get(i - 1));
            }
            list.put(index, record);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Counts a use of a counted feature (1 address look-ups, 2 receipts); MainActivity.getUsageCount reads it.
    public void updateCounter(int counter, int amount, Context context, boolean unlimited) {
        android.content.SharedPreferences usage = context.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        usage.edit().putInt("usage_" + counter, usage.getInt("usage_" + counter, 0) + amount).apply();
    }

    // Tells the backend's usage log which feature was used; the log here is the local one.
    public void postRegistration(String feature, Context context) {
        DebugLog.log("registration", feature);
    }

    // Seconds as h:mm:ss.
    public String formatDuration(int seconds) {
        return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public float roundFloatValue(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    // The navigation app the driver chose in the settings: 0 none, 1 Google Maps, 2 Waze, 3 ask.
    public int getNavigationApp() {
        return MasterApplication.prefs.getInt("navigation_app", 0);
    }

    // Whether two points lie within 50 m of each other.
    public boolean isSamePoint(double lat1, double lng1, double lat2, double lng2) {
        float[] meters = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, meters);
        return meters[0] < 50;
    }

    // Puts a place at the top of the places history (history.json), as the places search lists it.
    public void saveHistoryEntry(String text, String placeName, double lat, double lon, Context context) {
        File file = new File(context.getFilesDir(), "history.json");
        try {
            JSONArray history = file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
            insertJsonAt(0, new JSONObject().put("text", text).put("place_name", placeName).put("lat", lat).put("lon", lon), history);
            Files.write(file.toPath(), history.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    // The place history that saveHistoryEntry keeps (history.json), as text; an empty list while
    // there is none.
    public String readLocalFile(Context context) {
        return readNamedFileUtf8(context, "history.json");
    }

    // Clears the place history.
    public void writeMarkerFile(Context context) {
        writeJsonToFile(context, new JSONArray(), "history.json");
    }

    // Starts turn-by-turn navigation to the point in the user's maps app.
    public void launchMapsNavigation(double lat, double lon, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lon)));
    }

    // The value of a class's static int field by its name (a resource id of R.drawable, ...); 0
    // when there is no such field.
    public int readStaticIntField(String name, Class<?> owner) {
        try {
            return owner.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    private final SecureRandom random = new SecureRandom();

    public String randomHex(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) text.append(Integer.toHexString(random.nextInt(16)));
        return text.toString();
    }

    public String randomString(int length) {
        return AddEarningFragment.randomString(length);
    }

    // The text without accents and symbols, as an SMS carries it: "João!" gives "Joao".
    public String replaceSymbols(String text) {
        return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9 ]", "");
    }

    // The text without the characters that a document id can't hold (Base64's /, + and =, line breaks).
    public String stripUnsafeChars(String text) {
        return text.replaceAll("[^A-Za-z0-9]", "");
    }

    // The storage account's secret key (the local storage stand-in takes any).
    public String getServiceUrl() {
        return "local";
    }

    // The messaging server's authorization header.
    public String buildFirebaseUrl() {
        return "key=local";
    }

    // Takes the time from the clock the server keeps (the device's, here).
    public void syncServerTime(Context context) {
        MasterApplication.lastTripId = System.currentTimeMillis();
    }

    // Sends a diagnostic report of a screen to the backend's log.
    public void sendDeviceInfo(JSONObject info, Context context) {
        DebugLog.log("sendDeviceInfo", context.getClass().getSimpleName() + " " + info);
    }

    public void logAnalyticsEvent(String event, Context context) {
        DebugLog.log("logAnalyticsEvent", event);
    }

    // The first web address in the text, or "" when it has none.
    public String extractMatch(String text) {
        Matcher matcher = Pattern.compile("https?://\\S+").matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    // The video id of a YouTube address.
    public String extractGroup(String url) {
        Matcher matcher = Pattern.compile("(?:v=|youtu\\.be/|embed/)([\\w-]{11})").matcher(url);
        return matcher.find() ? matcher.group(1) : "";
    }

    // A small JPEG copy of the picture (at most 480 px a side) in the cache folder; its path.
    public String compressSmallImage(Context context, String path, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        float scale = Math.min(1f, 480f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        File out = new File(context.getCacheDir(), "small_" + name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            small.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            return null;
        }
        return out.getPath();
    }

    // A drawable resource as a map marker icon.
    public BitmapDescriptor drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = context.getDrawable(drawableId);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // A short text (a surge multiplier such as "1.5x") as a map marker icon.
    public BitmapDescriptor textToBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(36);
        paint.setColor(Color.BLACK);
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(text) + 16, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 8, 36, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // The value rounded half up to the given number of decimals.
    public double roundDouble(double value, int decimals) {
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    // A distance for the screen: meters below 1000, kilometers from there (in miles when imperial).
    public String formatOtpDistance(int meters, Context context, boolean imperial) {
        if (imperial) return String.format(Locale.US, "%.1f mi", meters / 1609.344);
        return meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0);
    }

    // The region the app adapts to: the device's country, as a lower-case code.
    public void setupRegion(Context context) {
        MasterApplication.regionCode = context.getResources().getConfiguration().getLocales().get(0).getCountry().toLowerCase(Locale.ROOT);
    }

    // The app's Firestore.
    public FirebaseFirestore initFirestore(Context context) {
        return FirebaseFirestore.getInstance();
    }

    // The path of a file of that name in the app's cache folder.
    public String getCacheFile(String name, Context context) {
        return new File(context.getCacheDir(), name).getPath();
    }

    // Tells the backend of a group event (a message sent: first when saved, then when delivered),
    // so that it can notify the group's members. Sent in the background; a failure is only logged.
    public void postEvent(String groupId, String groupName, String userName, String userKey, boolean delivered, String comment, Context context) {
        new Thread(() -> {
            try {
                JSONObject event = new JSONObject().put("groupId", groupId).put("groupName", groupName).put("userName", userName)
                        .put("userKey", userKey).put("delivered", delivered).put("comment", comment);
                okhttp3.Request request = new okhttp3.Request.Builder().url(com.galroren.rebu.MainActivity.backendUrl + "groupEvent")
                        .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), event.toString())).build();
                new okhttp3.OkHttpClient().newCall(request).execute().close();
            } catch (Exception e) {
                DebugLog.log("postEvent", String.valueOf(e));
            }
        }).start();
    }

    // The id of the background job that runs while the app is offline.
    public static int fallbackMode = 7301;

    public void cancelJob(Context context, int jobId) {
        ((android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(jobId);
    }

    // Loads the session's values that the requests carry (the country) when no screen has yet.
    public void loadSessionToken(Context context) {
        restoreSessionState(context);
        MasterApplication.countryCode = MasterApplication.prefs.getString("com.galroren.rebu.CountryCode",
                java.util.Locale.getDefault().getCountry().toLowerCase());
        MasterApplication.statusA = MasterApplication.countryCode;
    }

    // "st", "nd", "rd" or "th" after a day of the month.
    public String getDaySuffix(int day) {
        if (day >= 11 && day <= 13) return "th";
        switch (day % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    // The tracked trips not yet sent to the backend (mileage.json in the cache folder).
    public String readCacheFile2(Context context) {
        File file = new File(context.getCacheDir(), "mileage.json");
        return readListFile(file);
    }

    public void writeCacheFile(String content, Context context, String fileName) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // A list file of the app's files folder (the places the user added or edited, ...), as text;
    // an empty list while the file does not exist.
    public String readNamedFileUtf8(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return readListFile(file);
    }

    public void writeJsonToFile(Context context, JSONArray list, String fileName) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Sends a classified trip (business or personal, its car and costs) to the backend.
    public void uploadTrip(Context context, app.data.Trip2 trip) {
        try {
            JSONObject json = new JSONObject();
            json.put("android_id", getAndroidId(context));
            json.put("email", trip.getEmail());
            json.put("local_cache_id", trip.getLocal_cache_id());
            json.put("type", trip.getType());
            json.put("car", trip.getCar());
            json.put("parking", trip.getParking());
            json.put("toll", trip.getToll());
            json.put("memo", trip.getMemo());
            json.put("distance", trip.getDistance());
            postTrackingData(context, json);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    // Tells the backend that the user deleted a tracked trip.
    public void sendTrackingData(Context context, String localCacheId, String email) {
        try {
            postTrackingData(context, new JSONObject().put("android_id", getAndroidId(context))
                    .put("email", email).put("local_cache_id", localCacheId).put("type", "DELETE"));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    private void postTrackingData(Context context, JSONObject json) {
        String url = new String(Base64.decode(com.galroren.rebu.MainActivity.sClassifyTrackedTrip(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url)
                .addHeader("Key", buildEncryptedToken(context))
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), "json=" + encryptPayload(json.toString())))
                .build();
        new Thread(() -> {
            try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
                DebugLog.log("MILEAGE", "classify: " + response.code());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    // The countries whose drives mileage tracking records.
    public boolean isSupportedType(String country) {
        return "us".equals(country) || "br".equals(country) || "pt".equals(country);
    }

    // Pix keys: a CPF or CNPJ with valid check digits, a phone number (with or without +55), an
    // e-mail address, a random key (a UUID).
    public boolean isValidCpf(String cpf) {
        return hasCheckDigits(cpf.replaceAll("\\D", ""), 11, new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2}, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
    }

    public boolean isValidCnpj(String cnpj) {
        return hasCheckDigits(cnpj.replaceAll("\\D", ""), 14, new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2}, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
    }

    // The last two digits are the remainders (mod 11) of the digits before each, weighted.
    private boolean hasCheckDigits(String digits, int length, int[] firstWeights, int[] secondWeights) {
        if (digits.length() != length || digits.chars().distinct().count() == 1) return false;
        for (int[] weights : new int[][]{firstWeights, secondWeights}) {
            int sum = 0;
            for (int i = 0; i < weights.length; i++) sum += (digits.charAt(i) - '0') * weights[i];
            int check = sum % 11 < 2 ? 0 : 11 - sum % 11;
            if (digits.charAt(weights.length) - '0' != check) return false;
        }
        return true;
    }

    public boolean isMatchingPattern(String phone) {
        return phone.replaceAll("[\\s()-]", "").matches("(\\+55)?\\d{10,11}");
    }

    public boolean isMatchingFormat(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isMatchingPatternRnd(String key) {
        return key.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    }
}
