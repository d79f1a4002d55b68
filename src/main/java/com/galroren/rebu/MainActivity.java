package com.galroren.rebu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.log.TypefaceSpan;
import app.data2.AppHelper;

/**
 * The main screen. Also holds the static helpers and values that the other screens share.
 */
public class MainActivity extends AppCompatActivity {

    // The app's two text faces: body text and titles (dialog titles, buttons).
    public static Typeface textStyle = Typeface.DEFAULT;
    public static Typeface titleStyle = Typeface.DEFAULT_BOLD;

    // The app's backend: every URL getter below is built from this one base. It points at this
    // machine, where the backend replacement (backend.BackendServer) answers.
    public static String backendUrl = "http://127.0.0.1:8080/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    // Text in the given face, for toasts, dialogs and menus.
    public static SpannableString styleText(Typeface typeface, CharSequence text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new TypefaceSpan(typeface), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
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
