package com.galroren.rebu;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

import app.log.TypefaceSpan;

/**
 * The main screen. Also holds the static helpers and values that the other screens share.
 */
public class MainActivity extends AppCompatActivity {

    // The app's two text faces: body text and titles (dialog titles, buttons).
    public static Typeface textStyle = Typeface.DEFAULT;
    public static Typeface titleStyle = Typeface.DEFAULT_BOLD;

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

    // The app's backend: every URL getter below is built from this one base.
    public static String backendUrl = "http://127.0.0.1:8765/";

    // The backend URL of an endpoint, URL-safe Base64 as the callers decode it.
    static String endpoint(String path) {
        return Base64.encodeToString((backendUrl + path).getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // The key that the app sends the backend in its Authorization header.
    public static String sLavaRapido() {
        return "rebu-app";
    }

    public static String sConsumeEmailAluno() {
        return endpoint("consumeEmailAluno");
    }

    public static String sFreeUsers() {
        return endpoint("freeUsers");
    }

    public static String sSubscribePromotion() {
        return endpoint("subscribePromotion");
    }

    public static String sRequestEmailAluno() {
        return endpoint("requestEmailAluno");
    }

    public static String sUpGPA() {
        return endpoint("upGPA");
    }

    public static String sBAKBucket() {
        return endpoint("backup");
    }
}
