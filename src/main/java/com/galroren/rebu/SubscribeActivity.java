/*
 * Runs a subscription screen with three parts: an auto-advancing slide pager, a picker for
 * twelve-, six- and one-month plans, and a student (aluno) email path. The pager's page count and
 * cross-faded background layers depend on MasterApplication.statusA. On create, the activity asks
 * the billing client for existing purchases. onPurchasesUpdated files each purchased SKU into one
 * of seven PurchaseV4 fields, and updateSubscriptionState turns those fields into premium flags,
 * preference entries and messaging topic subscriptions. Purchase JSON delivered through the
 * registered IabBroadcastReceiver reaches receivedBroadcast, which repeats that derivation and
 * calls handlePurchase to persist the purchase and close the screen. Network calls run in
 * AsyncTasks that post encrypted JSON, and each call is skipped when AppHelper reports a proxy.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galroren.rebu.util.IabBroadcastReceiver;
import com.galroren.rebu.util.PurchaseV4;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.DebugLog;
import app.log.FixedDurationScroller;
import app.log.SlidePagerAdapter;

/**
 * Implements IabBroadcastListener so that bReceiver, registered in onCreate and unregistered in
 * onDestroy, can deliver purchase intents to receivedBroadcast on this instance.
 */
public class SubscribeActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Activity-local preferences, opened lazily in onCreate and read there only for one config
     * string that can switch the screen to the alternate SKU set. Premium state is stored in
     * MasterApplication.prefs instead.
     */
    SharedPreferences prefs;

    private ViewPager slidePager;
    private LinearLayout dotsLayout;
    /**
     * Indicator dots. updateDots discards and recreates them on every page change, so no reference
     * to an old dot survives a call.
     */
    private TextView[] dots;

    private SlidePagerAdapter pagerAdapter;
    private Timer promoTimer;
    /**
     * Index of the selected slide. onPageSelected writes it through setCurrentPage, and
     * PageAdvanceTask reads it on the Timer thread to choose between advancing and wrapping to the
     * first slide.
     */
    private int currentPage;

    /**
     * Moves one slide forward from currentPage rather than from the pager's own item, so it
     * depends on onPageSelected keeping currentPage in step. It touches the ViewPager, so callers
     * on other threads go through advanceSlideOnUiThread.
     */
    private void goToNextPage() {
        slidePager.setCurrentItem(currentPage + 1);
    }

    /**
     * Rebuilds the dot row for the selected page: it clears dotsLayout, creates a new TextView per
     * dot in transparent white, then paints the dot at index page white. The four status branches
     * differ only in dot count (8 or 6), text size (35 or 30) and the decoded glyph string. The
     * caller must pass page below the dot count; in the six-dot branch, page 5 lights the last dot
     * and page 6 throws ArrayIndexOutOfBoundsException.
     */
    public void updateDots(int page) {

        String status = MasterApplication.statusA;

        // Each status check compares against a decoded constant, so the dot layout follows
        // whichever screen variant MasterApplication.statusA names at call time.
        if (status.equals(StringDecoder.decode(-1120025940930126L))) {

            // Eight dots for this variant, matching the eight-page sequence in onPageScrolled and
            // the wrap at index 7 in PageAdvanceTask.
            dots = new TextView[8];
            dotsLayout.removeAllViews();

            for (int i = 0; i < dots.length; i++) {

                dots[i] = new TextView(this);
                dots[i].setText(Html.fromHtml(StringDecoder.decode(-1120064595635790L)));
                dots[i].setTextSize(35);
                dots[i].setTextColor(getResources().getColor(R.color.colorTransparentWhite));
                dotsLayout.addView(dots[i]);

            }

            if (dots.length > 0) {

                // Only the selected dot switches to opaque white; all others keep the transparent
                // colour set in the loop above.
                dots[page].setTextColor(getResources().getColor(R.color.white));

            }

        } else if (status.equals(StringDecoder.decode(-1120038825832014L))) {

            // Six dots for this variant, matching the six-page case and the wrap threshold of 6
            // used by PageAdvanceTask.
            dots = new TextView[6];
            dotsLayout.removeAllViews();

            for (int i = 0; i < dots.length; i++) {

                dots[i] = new TextView(this);
                dots[i].setText(Html.fromHtml(StringDecoder.decode(-1120098955374158L)));
                dots[i].setTextSize(30);
                dots[i].setTextColor(getResources().getColor(R.color.colorTransparentWhite));
                dotsLayout.addView(dots[i]);

            }

            if (dots.length > 0) {

                dots[page].setTextColor(getResources().getColor(R.color.white));

            }

        } else if (status.equals(StringDecoder.decode(-1120051710733902L))) {

            dots = new TextView[8];
            dotsLayout.removeAllViews();

            for (int i = 0; i < dots.length; i++) {

                dots[i] = new TextView(this);
                dots[i].setText(Html.fromHtml(StringDecoder.decode(-1120133315112526L)));
                dots[i].setTextSize(30);
                dots[i].setTextColor(getResources().getColor(R.color.colorTransparentWhite));
                dotsLayout.addView(dots[i]);

            }

            if (dots.length > 0) {

                dots[page].setTextColor(getResources().getColor(R.color.white));

            }

        } else {

            // Fallback for any unmatched status: eight large dots, the same layout as the first
            // branch.
            dots = new TextView[8];
            dotsLayout.removeAllViews();

            for (int i = 0; i < dots.length; i++) {

                dots[i] = new TextView(this);
                dots[i].setText(Html.fromHtml(StringDecoder.decode(-1120167674850894L)));
                dots[i].setTextSize(35);
                dots[i].setTextColor(getResources().getColor(R.color.colorTransparentWhite));
                dotsLayout.addView(dots[i]);

            }

            if (dots.length > 0) {

                dots[page].setTextColor(getResources().getColor(R.color.white));

            }

        }

    }

    /**
     * Full-screen background layers that onPageScrolled cross-fades by alpha as slides move.
     * premium11Layer is used only by the third status variant; the first two set it GONE.
     */
    FrameLayout premium1Layer;
    FrameLayout premium2Layer;
    FrameLayout premium3Layer;
    FrameLayout premium5Layer;
    FrameLayout premium6Layer;
    FrameLayout premium7Layer;
    FrameLayout premium8Layer;
    FrameLayout premium11Layer;

    /**
     * Drives the background cross-fade and keeps the dots and currentPage in step with the pager.
     * Registered in onCreate after the adapter is set.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // position is the index of the left-hand page and positionOffset the fraction, 0 to 1,
        // scrolled toward the next one. Each case fades the current layer to 1 - offset and the
        // next layer to offset, then zeroes the rest. Example: halfway from slide 0 to slide 1
        // gives position 0 and offset 0.5, so case 1 sets premium1 and premium2 both to 0.5.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            String status = MasterApplication.statusA;

            // Eight-slide variant with premium11 hidden. Slides map to layers 1, 2, 3, none, 5, 6,
            // 7, 8: layer 3 fades out leaving slide 4 bare, and layer 5 fades in while leaving
            // slide 4. Case 8 fades layer 8 back into layer 1.
            if (status.equals(StringDecoder.decode(-1113020849270350L))) {

                premium11Layer.setVisibility(View.GONE);

                // The switch uses position + 1, so case numbers are 1-based slide numbers while
                // position itself is 0-based.
                switch (position + 1) {

                    case 1:
                        // At rest on the first slide the offset is 0, and this guard leaves every
                        // alpha untouched, so the initial layer alphas from the layout stay in
                        // effect.
                        if (positionOffset > 0) {

                            premium1Layer.setAlpha(1 - positionOffset);
                            premium2Layer.setAlpha(positionOffset);
                            premium3Layer.setAlpha(0.0f);
                            premium5Layer.setAlpha(0.0f);
                            premium6Layer.setAlpha(0.0f);
                            premium7Layer.setAlpha(0.0f);
                            premium8Layer.setAlpha(0.0f);

                        }

                        break;

                    case 2:

                        premium2Layer.setAlpha(1 - positionOffset);
                        premium3Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 3:

                        premium3Layer.setAlpha(1 - positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 4:

                        // No layer fades out here because slide 4 has none; premium5 rises from 0
                        // as the user scrolls toward slide 5.
                        premium5Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 5:

                        premium5Layer.setAlpha(1 - positionOffset);
                        premium6Layer.setAlpha(positionOffset);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium1Layer.setAlpha(0.0f);

                        break;

                    case 6:

                        premium6Layer.setAlpha(1 - positionOffset);
                        premium7Layer.setAlpha(positionOffset);
                        premium8Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium1Layer.setAlpha(0.0f);

                        break;

                    case 7:
                        premium7Layer.setAlpha(1 - positionOffset);
                        premium8Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);

                        break;

                    case 8:
                        premium8Layer.setAlpha(1 - positionOffset);
                        // Fades layer 8 into layer 1, so a scroll past the last slide would show
                        // the first layer again.
                        premium1Layer.setAlpha(positionOffset);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);

                        break;

                    default:
                        break;

                }

            } else if (status.equals(StringDecoder.decode(-1113033734172238L))) {

                premium11Layer.setVisibility(View.GONE);

                switch (position + 1) {

                    case 1:

                        // Same at-rest guard as the first variant: with offset 0 on slide 1,
                        // nothing is changed.
                        if (positionOffset > 0) {

                            premium1Layer.setAlpha(1 - positionOffset);
                            premium3Layer.setAlpha(positionOffset);
                            premium5Layer.setAlpha(0.0f);
                            premium6Layer.setAlpha(0.0f);
                            premium7Layer.setAlpha(0.0f);
                            premium8Layer.setAlpha(0.0f);

                        }

                        break;

                    case 2:

                        premium3Layer.setAlpha(1 - positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 3:

                        // Slide 3 has no layer; premium5 fades in from 0 as the pager moves toward
                        // slide 4.
                        premium5Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 4:

                        premium5Layer.setAlpha(1 - positionOffset);
                        premium6Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 5:

                        // From this case on, the zeroing list leaves out premium8 and premium2,
                        // which keep whatever alpha they last received.
                        premium6Layer.setAlpha(1 - positionOffset);
                        premium7Layer.setAlpha(positionOffset);
                        premium5Layer.setAlpha(0.0f);
                        premium1Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);

                        break;

                    case 6:

                        premium7Layer.setAlpha(1 - positionOffset);
                        premium8Layer.setAlpha(positionOffset);
                        premium5Layer.setAlpha(0.0f);
                        premium1Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);

                        break;

                    default:
                        break;

                }

            } else if (status.equals(StringDecoder.decode(-1113046619074126L))) {

                switch (position + 1) {

                    case 1:
                        if (positionOffset > 0) {

                            premium1Layer.setAlpha(1 - positionOffset);
                            // premium11 takes the second slide in this variant, where the other
                            // variants use premium2.
                            premium11Layer.setAlpha(positionOffset);
                            premium2Layer.setAlpha(0.0f);
                            premium3Layer.setAlpha(0.0f);
                            premium6Layer.setAlpha(0.0f);
                            premium7Layer.setAlpha(0.0f);
                            premium8Layer.setAlpha(0.0f);

                        }

                        break;

                    case 2:

                        premium11Layer.setAlpha(1 - positionOffset);
                        premium2Layer.setAlpha(positionOffset);
                        premium3Layer.setAlpha(0.0f);
                        premium1Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 3:

                        premium2Layer.setAlpha(1 - positionOffset);
                        premium3Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 4:

                        premium3Layer.setAlpha(1 - positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 5:

                        // Slide 5 is bare; premium6 fades in from 0 as the pager heads to slide 6.
                        premium6Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 6:

                        premium6Layer.setAlpha(1 - positionOffset);
                        premium7Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);

                        break;

                    case 7:
                        premium7Layer.setAlpha(1 - positionOffset);
                        premium8Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);

                        break;

                    case 8:

                        premium8Layer.setAlpha(1 - positionOffset);
                        premium1Layer.setAlpha(positionOffset);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);

                        break;

                    default:
                        break;

                }

            } else {

                switch (position + 1) {

                    case 1:
                        if (positionOffset > 0) {

                            premium1Layer.setAlpha(1 - positionOffset);
                            premium2Layer.setAlpha(positionOffset);
                            premium3Layer.setAlpha(0.0f);
                            premium5Layer.setAlpha(0.0f);
                            premium6Layer.setAlpha(0.0f);
                            premium7Layer.setAlpha(0.0f);
                            premium8Layer.setAlpha(0.0f);

                        }

                        break;

                    case 2:

                        premium2Layer.setAlpha(1 - positionOffset);
                        premium3Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 3:

                        premium3Layer.setAlpha(1 - positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 4:

                        premium5Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);

                        break;

                    case 5:

                        premium5Layer.setAlpha(1 - positionOffset);
                        premium6Layer.setAlpha(positionOffset);
                        premium7Layer.setAlpha(0.0f);
                        premium8Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium1Layer.setAlpha(0.0f);

                        break;

                    case 6:

                        premium6Layer.setAlpha(1 - positionOffset);
                        premium7Layer.setAlpha(positionOffset);
                        premium8Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium1Layer.setAlpha(0.0f);

                        break;

                    case 7:
                        premium7Layer.setAlpha(1 - positionOffset);
                        premium8Layer.setAlpha(positionOffset);
                        premium1Layer.setAlpha(0.0f);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);

                        break;

                    case 8:
                        premium8Layer.setAlpha(1 - positionOffset);
                        premium1Layer.setAlpha(positionOffset);
                        premium2Layer.setAlpha(0.0f);
                        premium3Layer.setAlpha(0.0f);
                        premium5Layer.setAlpha(0.0f);
                        premium6Layer.setAlpha(0.0f);
                        premium7Layer.setAlpha(0.0f);

                        break;

                    default:
                        break;

                }

            }

        }

        // Runs once a page settles. It updates the dots and records the index that PageAdvanceTask
        // reads; without the setCurrentPage call, auto-advance would keep stepping from a stale
        // index.
        @Override
        public void onPageSelected(int position) {

            updateDots(position);
            setCurrentPage(SubscribeActivity.this, position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Chooses which branch of onSubscribeClicked runs while the skip link is visible. false reads
     * the email field and submits it; true dispatches on MasterApplication.tokenA instead.
     */
    boolean useEmailInput = false;

    /**
     * Besides serving as a button, its visibility acts as a mode flag: onSubscribeClicked takes
     * the email path only while it is VISIBLE.
     */
    TextView skipText;

    ImageView closeAllButton;

    /**
     * Student status label; updatePlanViews sets it to the ACTIVATED text when a student purchase
     * is auto-renewing.
     */
    TextView isAlunoText;
    /**
     * Shown whenever another plan is auto-renewing, next to the CHANGE_PLAN label.
     */
    TextView migrateWarningText;

    /**
     * Email entry block. onSkipClicked fades it out, and the plan-update methods hide it once a
     * purchase state is known.
     */
    LinearLayout emailLayout;

    /**
     * Label on the subscribe button. The plan-card handlers switch it between the subscribe,
     * CHANGE_PLAN and REACTIVATE_PLAN texts.
     */
    TextView actionButtonText;
    /**
     * Spinner shown while a student verification request runs. While it is VISIBLE,
     * onSubscribeClicked returns at once, so its visibility works as a busy flag.
     */
    ProgressBar loadingBar;
    TextView blaBlaText;
    TextView blaBlaBlaText;
    EditText emailField;
    /**
     * Read in onCreate only when non-null. If null, the student description is not set and the
     * remote flags keep their field defaults.
     */
    FirebaseRemoteConfig remoteConfig;
    /**
     * Decided once in onCreate. Every plan selection then picks between two decoded plan codes
     * based on this flag.
     */
    boolean useAlternateSkus = false;

    /**
     * Marks the overlay hidden and fades the email block to transparent over 150 ms, then hands
     * the activity to DismissRunnable when the fade ends.
     */
    private void onSkipClicked(View v) {
        overlayHidden = true;

        emailLayout.animate().withLayer().alpha(0.0f).setDuration(150).withEndAction(new DismissRunnable(this)).start();

    }

    /** Periodic task that advances the view pager page and wraps around after the last slide **/
    private class PageAdvanceTask extends TimerTask {

        /**
         * Compares currentPage with the last index of the current variant: 7 for the eight-slide
         * variants and 6 for the six-slide one. Below it, the slide advances; otherwise the pager
         * returns to slide 0. Example: with eight slides, currentPage 6 advances to 7, and on the
         * next tick 7 is not below 7, so the pager resets. Every pager change is posted to the UI
         * thread.
         */
        @Override
        public void run() {

            DebugLog.log(StringDecoder.decode(-449555776220750L), StringDecoder.decode(-449603020861006L));

            String status = MasterApplication.statusA;

            if (status.equals(StringDecoder.decode(-449624495697486L))) {

                DebugLog.log(StringDecoder.decode(-449663150403150L), StringDecoder.decode(-449706100076110L) + getCurrentPage(SubscribeActivity.this));

                // getCurrentPage reads the field that onPageSelected writes on the UI thread.
                if (getCurrentPage(SubscribeActivity.this) < 7) {

                    advanceSlideOnUiThread();

                } else {

                    // setCurrentItem must run on the main thread, so the reset is posted with
                    // runOnUiThread instead of being called from the timer thread.
                    runOnUiThread(new Runnable() {

                        public void run() {

                            resetPagerDefault();

                        }

                    });

                }

            } else if (status.equals(StringDecoder.decode(-449637380599374L))) {

                // The six-slide variant uses 6 as its threshold instead of 7.
                if (getCurrentPage(SubscribeActivity.this) < 6) {

                    advanceSlideOnUiThread();

                } else {

                    runOnUiThread(new Runnable() {

                        public void run() {

                            resetPagerSixPlans();

                        }

                    });

                }

            } else if (status.equals(StringDecoder.decode(-449650265501262L))) {

                if (getCurrentPage(SubscribeActivity.this) < 7) {

                    advanceSlideOnUiThread();

                } else {

                    runOnUiThread(new Runnable() {

                        public void run() {

                            resetPagerAltPlans();

                        }

                    });

                }

            } else {

                // Unmatched statuses use the eight-slide threshold.
                if (getCurrentPage(SubscribeActivity.this) < 7) {

                    advanceSlideOnUiThread();

                } else {

                    runOnUiThread(new Runnable() {

                        public void run() {

                            resetPagerFallback();

                        }

                    });

                }

            }

        }

        /**
         * Returns the pager to the first slide; onPageSelected then resets currentPage and the
         * dots.
         */
        private void resetPagerDefault() {

            getPager(SubscribeActivity.this).setCurrentItem(0);

        }

        /**
         * Same reset to slide 0 as the others; only the status branch that calls it differs.
         */
        private void resetPagerSixPlans() {

            getPager(SubscribeActivity.this).setCurrentItem(0);

        }

        /**
         * Resets the pager to slide 0 for the third status variant.
         */
        private void resetPagerAltPlans() {

            getPager(SubscribeActivity.this).setCurrentItem(0);

        }

        /**
         * Resets the pager to slide 0 when no status constant matched.
         */
        private void resetPagerFallback() {

            getPager(SubscribeActivity.this).setCurrentItem(0);

        }

    }

    /**
     * Countdown label filled by the CountDownTimer that loadPromotion starts.
     */
    TextView promotionTimerText;
    /**
     * Promotion message from the server, hidden again when the countdown finishes.
     */
    TextView promotionText;

    /**
     * Set when the skip link dismisses the email overlay.
     */
    boolean overlayHidden = false;
    /**
     * When true, the subscribe button repeats the student verification with consume set, in place
     * of every other action.
     */
    boolean consumeEmailPending = false;
    /**
     * Set on ACTION_DOWN and ACTION_MOVE by onPagerTouch.
     */
    boolean touchActive = false;

    /**
     * Email submitted for the student plan. submitEmail stores it, and handlePurchase verifies it
     * only when it differs from its decoded initial value.
     */
    String alunoEmail = StringDecoder.decode(-1119888501976654L);
    /**
     * Selected plan card: 0 is twelve-month, 1 six-month, 2 one-month. It starts at 0, so the
     * first tap on the twelve-month card opens the purchase flow directly.
     */
    int selectedPlan = 0;

    /**
     * Pauses auto-advance while a finger is on the pager and restarts it after release. DOWN and
     * MOVE cancel the timer; UP and OUTSIDE replace it with a new Timer scheduled 8000 ms out,
     * repeating every 6200 ms. Example: a release at t = 0 advances at 8.0 s, 14.2 s, 20.4 s and
     * so on.
     */
    private boolean onPagerTouch(View v, MotionEvent event) {

        DebugLog.log(StringDecoder.decode(-1148896711093838L), StringDecoder.decode(-1148969725537870L) + event.getAction());

        // Other actions, including ACTION_CANCEL, reach the default branch and leave the timer as
        // it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;

                if (promoTimer != null) {

                    DebugLog.log(StringDecoder.decode(-1148978315472462L), StringDecoder.decode(-1149025560112718L));
                    // A cancelled Timer cannot be scheduled again, so each restart below creates a
                    // new instance.
                    promoTimer.cancel();

                }
                break;

            case MotionEvent.ACTION_UP:

                DebugLog.log(StringDecoder.decode(-1149562431024718L), StringDecoder.decode(-1149609675664974L));

                if (promoTimer != null) {

                    promoTimer.cancel();

                }

                promoTimer = new Timer();
                DebugLog.log(StringDecoder.decode(-1149682690109006L), StringDecoder.decode(-1149729934749262L));
                // New PageAdvanceTask on a fresh Timer: first advance after 8 s, then every 6.2 s.
                promoTimer.schedule(new PageAdvanceTask(), 8000, 6200);

                break;

            case MotionEvent.ACTION_MOVE:
                touchActive = true;

                if (promoTimer != null) {

                    DebugLog.log(StringDecoder.decode(-1149107164491342L), StringDecoder.decode(-1149154409131598L));
                    promoTimer.cancel();

                }
                break;

            case MotionEvent.ACTION_OUTSIDE:

                DebugLog.log(StringDecoder.decode(-1149236013510222L), StringDecoder.decode(-1149283258150478L));

                if (promoTimer != null) {

                    promoTimer.cancel();

                }

                // Same restart as ACTION_UP, for touches reported outside the view.
                promoTimer = new Timer();
                DebugLog.log(StringDecoder.decode(-1149377747430990L), StringDecoder.decode(-1149424992071246L));
                promoTimer.schedule(new PageAdvanceTask(), 8000, 6200);

                break;

            default:
                break;

        }

        // Returning false leaves the event to the ViewPager, so swiping keeps working while this
        // listener only manages the timer.
        return false; // allow event forwarding

    }

    /**
     * Callback for queryPurchasesAsync. Response code 0 is the Billing Library's OK code. For a
     * non-empty list, the seven purchase fields are cleared and rebuilt from purchases in state 1
     * (PURCHASED), each copied into a PurchaseV4 that carries a canonical product id. An empty
     * list keeps the earlier fields but still runs updateSubscriptionState; a null list only logs.
     */
    private void onPurchasesUpdated(BillingResult result, List purchases) {

        if (result.getResponseCode() != 0) {

            DebugLog.log(StringDecoder.decode(-1144477189746254L), StringDecoder.decode(-1144528729353806L) + result.getDebugMessage());

        } else if (purchases != null) {

            DebugLog.log(StringDecoder.decode(-1144666168307278L), StringDecoder.decode(-1144722002882126L) + purchases.size() + StringDecoder.decode(-1144747772685902L));

            if (purchases.size() > 0) {

                // Clears all seven fields first so a plan missing from this query does not carry
                // over. This happens only when the list is non-empty.
                oneMonthPurchase = null;
                sixMonthPurchase = null;
                yearPurchase = null;
                alunoPurchase = null;
                altOneMonthPurchase = null;
                altSixMonthPurchase = null;
                altYearPurchase = null;

                for (Purchase purchase : (List<Purchase>) purchases) {

                    if (purchase != null) {

                        DebugLog.log(StringDecoder.decode(-1144803607260750L), StringDecoder.decode(-1144855146868302L) + purchase.getOriginalJson());

                        // Purchase state 1 is PURCHASED; pending and unspecified purchases are
                        // skipped.
                        if (purchase.getPurchaseState() == 1) {

                            DebugLog.log(StringDecoder.decode(-1144941046214222L), StringDecoder.decode(-1144992585821774L) + (String) purchase.getSkus().get(0));

                            // Copies the billing Purchase into the app's PurchaseV4 so later code
                            // can treat query results and broadcast results the same way.
                            PurchaseV4 convertedPurchase = new PurchaseV4();
                            convertedPurchase.setAcknowledged(purchase.isAcknowledged());
                            convertedPurchase.setPurchaseState(purchase.getPurchaseState());
                            convertedPurchase.setPurchaseToken(purchase.getPurchaseToken());
                            convertedPurchase.setPackageName(purchase.getPackageName());
                            convertedPurchase.setAutoRenewing(purchase.isAutoRenewing());
                            convertedPurchase.setOrderId(purchase.getOrderId());

                            DebugLog.log(StringDecoder.decode(-1145117139873358L), StringDecoder.decode(-1145168679480910L) + (String) purchase.getSkus().get(0));

                            // The first SKU of the purchase picks the plan field. Unmatched SKUs
                            // leave every field as it was.
                            String sku = (String) purchase.getSkus().get(0);

                            // The first match wins. setProductId stores the canonical id that
                            // handlePurchase, receivedBroadcast and updateSubscriptionState
                            // compare against, which may differ from the SKU text.
                            if (sku.equals(StringDecoder.decode(-1145293233532494L))) {
                                convertedPurchase.setProductId(StringDecoder.decode(-1145855874248270L));
                                oneMonthPurchase = convertedPurchase;
                            } else if (sku.equals(StringDecoder.decode(-1145353363074638L))) {
                                convertedPurchase.setProductId(StringDecoder.decode(-1145916003790414L));
                                sixMonthPurchase = convertedPurchase;
                            } else if (sku.equals(StringDecoder.decode(-1145413492616782L))) {
                                convertedPurchase.setProductId(StringDecoder.decode(-1145976133332558L));
                                yearPurchase = convertedPurchase;
                            } else if (sku.equals(StringDecoder.decode(-1145473622158926L))) {
                                convertedPurchase.setProductId(StringDecoder.decode(-1146036262874702L));
                                alunoPurchase = convertedPurchase;
                            } else if (sku.equals(StringDecoder.decode(-1145516571831886L))) {
                                convertedPurchase.setProductId(StringDecoder.decode(-1146079212547662L));
                                altOneMonthPurchase = convertedPurchase;
                            } else if (sku.equals(StringDecoder.decode(-1145628240981582L))) {
                                convertedPurchase.setProductId(StringDecoder.decode(-1146190881697358L));
                                altSixMonthPurchase = convertedPurchase;
                            } else if (sku.equals(StringDecoder.decode(-1145739910131278L))) {
                                convertedPurchase.setProductId(StringDecoder.decode(-1146302550847054L));
                                altYearPurchase = convertedPurchase;
                            }

                            // Nothing matched the first SKU: try the second one of the purchase
                            if (oneMonthPurchase == null && sixMonthPurchase == null && yearPurchase == null && alunoPurchase == null && altOneMonthPurchase == null && altSixMonthPurchase == null && altYearPurchase == null) {

                                // Runs only while all seven fields are still null, so once any
                                // earlier purchase in the loop has matched, a later purchase's
                                // second SKU is not examined. get(1) throws
                                // IndexOutOfBoundsException for single-SKU purchases; the catch
                                // prints it and leaves the fields unchanged.
                                try {

                                    String secondSku = (String) purchase.getSkus().get(1);

                                    // Same SKU-to-field mapping as for the first SKU, using its
                                    // own decoded constants.
                                    if (secondSku.equals(StringDecoder.decode(-1146418514964046L))) {
                                        convertedPurchase.setProductId(StringDecoder.decode(-1146981155679822L));
                                        oneMonthPurchase = convertedPurchase;
                                    } else if (secondSku.equals(StringDecoder.decode(-1146478644506190L))) {
                                        convertedPurchase.setProductId(StringDecoder.decode(-1147041285221966L));
                                        sixMonthPurchase = convertedPurchase;
                                    } else if (secondSku.equals(StringDecoder.decode(-1146538774048334L))) {
                                        convertedPurchase.setProductId(StringDecoder.decode(-1147101414764110L));
                                        yearPurchase = convertedPurchase;
                                    } else if (secondSku.equals(StringDecoder.decode(-1146598903590478L))) {
                                        convertedPurchase.setProductId(StringDecoder.decode(-1147161544306254L));
                                        alunoPurchase = convertedPurchase;
                                    } else if (secondSku.equals(StringDecoder.decode(-1146641853263438L))) {
                                        convertedPurchase.setProductId(StringDecoder.decode(-1147204493979214L));
                                        altOneMonthPurchase = convertedPurchase;
                                    } else if (secondSku.equals(StringDecoder.decode(-1146753522413134L))) {
                                        convertedPurchase.setProductId(StringDecoder.decode(-1147316163128910L));
                                        altSixMonthPurchase = convertedPurchase;
                                    } else if (secondSku.equals(StringDecoder.decode(-1146865191562830L))) {
                                        convertedPurchase.setProductId(StringDecoder.decode(-1147427832278606L));
                                        altYearPurchase = convertedPurchase;
                                    }

                                } catch (Exception e) {

                                    e.printStackTrace();

                                }

                            }

                        }

                    }

                }

            } else {

                DebugLog.log(StringDecoder.decode(-1147543796395598L), StringDecoder.decode(-1147595336003150L));

            }

            // Recomputes flags and preferences from whatever the fields now hold, including the
            // unchanged fields left after an empty list.
            updateSubscriptionState();

        } else {

            DebugLog.log(StringDecoder.decode(-1147655465545294L), StringDecoder.decode(-1147707005152846L));

        }

    }

    /**
     * Reuses the signup button's click handler, so a tap on the student price card passes through
     * the same busy and mode checks in onSubscribeClicked.
     */
    private void onStudentPriceClicked(View v) {

        signupButton.callOnClick();

    }

    /**
     * Callback for querySkuDetailsAsync, issued from onResume only when statusA matched none of
     * the hard-coded price variants. It runs only for a zero response code and a non-empty list,
     * and is skipped for two further statusA values. Store-formatted prices replace the
     * placeholder texts on the gray and blue labels of each of the three plan SKUs.
     */
    private void onSkuDetailsLoaded(BillingResult result, List details) {

        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();

        if (responseCode == 0 && details != null && !details.isEmpty()
                && !MasterApplication.statusA.equals(StringDecoder.decode(-1143944613801550L))
                && !MasterApplication.statusA.equals(StringDecoder.decode(-1143957498703438L))) {

            for (SkuDetails item : (List<SkuDetails>) details) {

                String sku = item.getSku();

                // The one-month SKU updates both price labels and shrinks their text to 15.
                if (sku.equals(StringDecoder.decode(-1143970383605326L))) {

                    priceGray1Mo.setText(item.getPrice());
                    priceBlue1Mo.setText(item.getPrice());

                    DebugLog.log(StringDecoder.decode(-1144150772231758L), StringDecoder.decode(-1144202311839310L) + item.getPrice());

                    priceGray1Mo.setTextSize(15);
                    priceBlue1Mo.setTextSize(15);

                } else if (sku.equals(StringDecoder.decode(-1144030513147470L))) {

                    // For six- and twelve-month SKUs, the secondary price labels are hidden before
                    // the store price is shown, so only the localized price remains.
                    priceSixMonth.setVisibility(View.GONE);
                    priceSixMonthBlue.setVisibility(View.GONE);

                    priceGray6Mo.setText(item.getPrice());
                    priceBlue6Mo.setText(item.getPrice());

                    DebugLog.log(StringDecoder.decode(-1144258146414158L), StringDecoder.decode(-1144309686021710L) + item.getPrice());

                    priceGray6Mo.setTextSize(15);
                    priceBlue6Mo.setTextSize(15);

                } else if (sku.equals(StringDecoder.decode(-1144090642689614L))) {

                    price12Mo.setVisibility(View.GONE);
                    price12MoBlue.setVisibility(View.GONE);

                    priceGray12Mo.setText(item.getPrice());
                    priceBlue12Mo.setText(item.getPrice());

                    DebugLog.log(StringDecoder.decode(-1144365520596558L), StringDecoder.decode(-1144417060204110L) + item.getPrice());

                    priceGray12Mo.setTextSize(15);
                    priceBlue12Mo.setTextSize(15);

                }

            }

        }

    }

    /**
     * Sends the email and consume flag to the student verification endpoint. On a matching reply,
     * and when tokenA holds the expected value, it chains a second request that registers the
     * device as a free user. Success there sets premium flags, stores tagA in
     * MasterApplication.prefs and finishes the activity. The URL is Base64 URL_SAFE text from
     * MainActivity, decoded as UTF-8.
     */
    public void verifyAlunoEmail(String email, boolean consume, String deviceToken) {

        String verifyStudentURL = new String(Base64.decode(MainActivity.sConsumeEmailAluno(), Base64.URL_SAFE), StandardCharsets.UTF_8);

        new AsyncTask<Void, Void, String>() {

            // Holds the outcome instead of the AsyncTask result. If the request is skipped or
            // fails, it keeps this initial value, which onPostExecute then compares.
            String response = StringDecoder.decode(-225388548140622L);

            @Override
            protected String doInBackground(Void... v) {

                // Restricts the connection to TLS 1.2 and three AES-128-GCM suites. A server that
                // offers none of them fails the handshake, and the IOException catch below leaves
                // response unchanged.
                ConnectionSpec tls = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                final MediaType JSON = MediaType.parse(StringDecoder.decode(-225392843107918L));
                JSONObject requestBody = null;

                try {

                    // Starts from a decoded JSON template and adds the email and consume fields. A
                    // JSONException is only printed.
                    requestBody = new JSONObject(StringDecoder.decode(-225607591472718L));
                    requestBody.put(StringDecoder.decode(-225620476374606L), email);
                    requestBody.put(StringDecoder.decode(-225646246178382L), consume);

                } catch (JSONException e) {

                    e.printStackTrace();

                }

                // The body is a decoded prefix followed by AppHelper's encrypted form of the JSON,
                // sent under the decoded media type.
                RequestBody body = RequestBody.create(StringDecoder.decode(-225667721014862L) + AppHelper.getInstance().encryptPayload(requestBody.toString()), JSON);

                // When a proxy is detected, the task returns before any connection is opened, so
                // response keeps its initial value and onPostExecute sees no match.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {

                    return null;

                }

                try {

                    // Each call builds its own client: 20 s connect timeout, 15 s read timeout,
                    // and no automatic retry, so one failure ends the attempt.
                    OkHttpClient client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(tls)).connectTimeout(20, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();

                    // Headers carry the app version code, statusA, a decoded prefix joined to
                    // MainActivity.sLavaRapido(), and AppHelper's device info. The other requests
                    // in this class send the same set.
                    Request request = new Request.Builder()
                            .addHeader(StringDecoder.decode(-225693490818638L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader(StringDecoder.decode(-225745030426190L), MasterApplication.statusA)
                            .addHeader(StringDecoder.decode(-225779390164558L), StringDecoder.decode(-225839519706702L) + MainActivity.sLavaRapido())
                            .addHeader(StringDecoder.decode(-225869584477774L), AppHelper.getInstance().getDeviceInfo(getApplicationContext()))
                            .post(body)
                            .url(verifyStudentURL)
                            .build();

                    DebugLog.log(StringDecoder.decode(-225886764346958L), StringDecoder.decode(-225916829118030L) + verifyStudentURL);
                    DebugLog.log(StringDecoder.decode(-225968368725582L), StringDecoder.decode(-225998433496654L) + requestBody);

                    // execute() blocks the background thread until the full body has been read
                    // into a String.
                    this.response = client.newCall(request).execute().body().string();

                    if (this.response != null) {

                        // The server reply is decrypted before onPostExecute compares it.
                        this.response = AppHelper.getInstance().decryptString(this.response);

                    }

                } catch (IOException e) {

                    e.printStackTrace();

                }

                // Always returns null; the result travels in this.response, so onPostExecute
                // ignores its responseActual argument.
                return null;

            }

            @Override
            protected void onPostExecute(String responseActual) {

                DebugLog.log(StringDecoder.decode(-226058563038798L), StringDecoder.decode(-226088627809870L) + response);

                // Keeps the spinner shown and the button text hidden after the request. While the
                // spinner is visible, onSubscribeClicked ignores taps.
                if (getApplicationContext() != null) {

                    loadingBar.setVisibility(View.VISIBLE);
                    actionButtonText.setVisibility(View.GONE);

                    DebugLog.log(StringDecoder.decode(-226127282515534L), StringDecoder.decode(-226153052319310L) + MasterApplication.tokenA);

                    // The follow-up registration runs only when tokenA equals one decoded value
                    // and the decrypted reply equals another; any other combination is only
                    // logged.
                    if (MasterApplication.tokenA.equals(StringDecoder.decode(-226238951665230L))) {

                        if (response.equals(StringDecoder.decode(-226286196305486L))) {

                            new AsyncTask<Void, Void, Void>() {

                                // Shadows the outer response field, so the second request's result
                                // stays separate from the verification reply.
                                String response = StringDecoder.decode(-392960992161358L);

                                @Override
                                protected Void doInBackground(Void... v) {

                                    String alunoURL = new String(Base64.decode(MainActivity.sFreeUsers(), Base64.URL_SAFE));

                                    JSONObject requestBody = null;

                                    try {

                                        // Sends the email, MasterApplication.deviceId and the
                                        // current epoch time in milliseconds.
                                        requestBody = new JSONObject();
                                        requestBody.put(StringDecoder.decode(-392965287128654L), email);
                                        requestBody.put(StringDecoder.decode(-392991056932430L), MasterApplication.deviceId);
                                        requestBody.put(StringDecoder.decode(-393038301572686L), System.currentTimeMillis());

                                    } catch (JSONException e) {

                                        e.printStackTrace();

                                    }

                                    ConnectionSpec tls = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                            .tlsVersions(TlsVersion.TLS_1_2)
                                            .cipherSuites(
                                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                                            .build();

                                    // Shorter timeouts than the verification call: 15 s connect
                                    // and 12 s read, without retry.
                                    OkHttpClient client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(tls)).connectTimeout(15, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
                                    final MediaType JSON = MediaType.parse(StringDecoder.decode(-393081251245646L));
                                    RequestBody body = RequestBody.create(StringDecoder.decode(-393295999610446L) + AppHelper.getInstance().encryptPayload(requestBody.toString()), JSON);

                                    // The same proxy check as the outer request; on a hit, the
                                    // inner response keeps its initial value and the success
                                    // branch does not run.
                                    if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {

                                        return null;

                                    }

                                    // The order of builder calls does not matter; url() may come
                                    // between header calls.
                                    Request request = new Request.Builder()
                                            .addHeader(StringDecoder.decode(-393321769414222L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                                            .addHeader(StringDecoder.decode(-393373309021774L), MasterApplication.statusA)
                                            .url(alunoURL)
                                            .addHeader(StringDecoder.decode(-393407668760142L), StringDecoder.decode(-393467798302286L) + MainActivity.sLavaRapido())
                                            .addHeader(StringDecoder.decode(-393497863073358L), AppHelper.getInstance().getDeviceInfo(getApplicationContext()))
                                            .post(body)
                                            .build();

                                    DebugLog.log(StringDecoder.decode(-393515042942542L), StringDecoder.decode(-393545107713614L) + verifyStudentURL);
                                    DebugLog.log(StringDecoder.decode(-393596647321166L), StringDecoder.decode(-393626712092238L) + requestBody);

                                    try {

                                        this.response = client.newCall(request).execute().body().string();

                                        // Decrypts only when the reply differs from the decoded
                                        // constant, so that value is compared as plain text.
                                        if (!this.response.equals(StringDecoder.decode(-393686841634382L))) {

                                            this.response = AppHelper.getInstance().decryptString(this.response);

                                        }

                                    } catch (IOException e) {

                                        e.printStackTrace();

                                    }

                                    return null;

                                }

                                @Override
                                protected void onPostExecute(Void v) {

                                    DebugLog.log(StringDecoder.decode(-393691136601678L), StringDecoder.decode(-393721201372750L) + response);

                                    // Success marks the user premium in memory and in
                                    // MasterApplication.prefs under tagA. Both
                                    // updateSubscriptionState and receivedBroadcast read tagA as
                                    // alreadySubscribed and then show the free-plan layout instead
                                    // of prices.
                                    if (response.equals(StringDecoder.decode(-393759856078414L))) {

                                        MasterApplication.flagD1 = true;
                                        MasterApplication.flagF1 = true;
                                        MainActivity.isPremium = true;
                                        MasterApplication.prefs.edit().putBoolean(MasterApplication.tagA, true).apply();
                                        // Closes the subscription screen after the free-user
                                        // grant.
                                        finish();

                                    }

                                    super.onPostExecute(v);

                                }

                            }.execute();

                        } else {

                            DebugLog.log(StringDecoder.decode(-226299081207374L), StringDecoder.decode(-226324851011150L));

                        }

                    } else {

                        DebugLog.log(StringDecoder.decode(-226419340291662L), StringDecoder.decode(-226445110095438L));

                    }

                }

                super.onPostExecute(responseActual);

            }

            // Runs on the UI thread before doInBackground; shows the spinner, which also blocks
            // further subscribe taps.
            @Override
            protected void onPreExecute() {

                loadingBar.setVisibility(View.VISIBLE);
                actionButtonText.setVisibility(View.GONE);

                super.onPreExecute();

            }

        }.execute();

    }

    /**
     * Asks the promotion endpoint whether a time-limited offer applies, posting deviceId, statusA
     * and statusB. If the reply's boolean is true, it shows the message and starts a one-second
     * CountDownTimer up to the reply's end time. onResume calls it only when both flagD1 and
     * flagF1 are false.
     */
    public void loadPromotion() {

        String promoURL = new String(Base64.decode(MainActivity.sSubscribePromotion(), Base64.URL_SAFE), StandardCharsets.UTF_8);

        new AsyncTask<Void, Void, String>() {

            // Keeps its initial value when the request is skipped by the proxy check or fails;
            // onPostExecute then skips parsing if it equals the decoded constant.
            String response = StringDecoder.decode(-571777660563022L);

            @Override
            protected String doInBackground(Void... v) {

                ConnectionSpec tls = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                final MediaType JSON = MediaType.parse(StringDecoder.decode(-571781955530318L));
                JSONObject requestBody = null;

                try {

                    // Same request shape as the verification call: decoded template plus three
                    // fields, encrypted behind a decoded prefix.
                    requestBody = new JSONObject(StringDecoder.decode(-571996703895118L));
                    requestBody.put(StringDecoder.decode(-572009588797006L), MasterApplication.deviceId);
                    requestBody.put(StringDecoder.decode(-572056833437262L), MasterApplication.statusA);
                    requestBody.put(StringDecoder.decode(-572091193175630L), MasterApplication.statusB);

                } catch (JSONException e) {

                    e.printStackTrace();

                }

                RequestBody body = RequestBody.create(StringDecoder.decode(-572129847881294L) + AppHelper.getInstance().encryptPayload(requestBody.toString()), JSON);

                // When a proxy is detected, the promotion is not requested at all.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {

                    return null;

                }

                try {

                    // 15 s connect and read timeouts, without retry.
                    OkHttpClient client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(tls)).connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();

                    Request request = new Request.Builder()
                            .addHeader(StringDecoder.decode(-572155617685070L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader(StringDecoder.decode(-572207157292622L), MasterApplication.statusA)
                            .addHeader(StringDecoder.decode(-572241517030990L), StringDecoder.decode(-572301646573134L) + MainActivity.sLavaRapido())
                            .addHeader(StringDecoder.decode(-572331711344206L), AppHelper.getInstance().getDeviceInfo(getApplicationContext()))
                            .post(body)
                            .url(promoURL)
                            .build();

                    DebugLog.log(StringDecoder.decode(-572348891213390L), StringDecoder.decode(-572378955984462L) + promoURL);
                    DebugLog.log(StringDecoder.decode(-572430495592014L), StringDecoder.decode(-572460560363086L) + requestBody);

                    this.response = client.newCall(request).execute().body().string();

                    if (this.response != null) {

                        this.response = AppHelper.getInstance().decryptString(this.response);

                    }

                } catch (IOException e) {

                    e.printStackTrace();

                }

                return null;

            }

            @Override
            protected void onPostExecute(String responseActual) {

                DebugLog.log(StringDecoder.decode(-572520689905230L), StringDecoder.decode(-572550754676302L) + response);

                // Parses only a non-null reply that differs from the decoded constant. Any JSON or
                // lookup error is caught below, so a malformed reply leaves the promotion views
                // hidden.
                if (response != null && !response.equals(StringDecoder.decode(-572589409381966L))) {

                    try {

                        JSONObject responseObj = new JSONObject(response);

                        StringDecoder.decode(-572593704349262L);

                        // A false flag leaves the promotion views as they are in the layout; the
                        // text and timer appear only when it is true.
                        if (responseObj.getBoolean(StringDecoder.decode(-572597999316558L))) {

                            String promo = responseObj.getString(StringDecoder.decode(-572628064087630L));

                            promotionText.setText(promo);
                            promotionText.setVisibility(View.VISIBLE);

                            // Absolute end time in epoch milliseconds. The remaining duration is
                            // computed against the device clock, so a clock set ahead shortens it.
                            long fimPromo = responseObj.getLong(StringDecoder.decode(-572662423825998L));

                            // If the end time has already passed, the duration is zero or
                            // negative, and CountDownTimer.start calls onFinish straight away.
                            new CountDownTimer(fimPromo - System.currentTimeMillis(), 1000) {

                                @Override
                                public void onFinish() {

                                    // On expiry the offer text disappears and the timer label
                                    // switches to the finished message.
                                    promotionText.setVisibility(View.GONE);
                                    promotionTimerText.setText(getString(R.string.FINISHED_PROMOTION));

                                }

                                @Override
                                public void onTick(long millis) {

                                    // Converts the remaining milliseconds to whole seconds before
                                    // splitting them into fields.
                                    long seconds = millis / 1000L;
                                    DebugLog.log(StringDecoder.decode(-455903737884238L), StringDecoder.decode(-455950982524494L) + seconds);

                                    StringDecoder.decode(-456066946641486L);

                                    // Example: 93784 s gives s = 4, m = 1563 % 60 = 3, h = 26 % 24
                                    // = 2, d = 1, and the day fold below makes h = 26, so the
                                    // label shows 26 h 3 m 4 s.
                                    long s = seconds % 60L;
                                    long m = (seconds / 60L) % 60L;
                                    long h = (seconds / 3600L) % 24L;
                                    long d = (seconds / 86400L) % 30L;

                                    // days are folded into the hours count
                                    if (d >= 1) {

                                        // Adds whole days back as hours, so the label never shows
                                        // a separate day field.
                                        h = h + (d * 24L);

                                    }

                                    // Each field goes through a decoded format pattern and is
                                    // followed by its localized abbreviation.
                                    String timerText = String.format(StringDecoder.decode(-456071241608782L), h)
                                            + getString(R.string.hour_abrevv)
                                            + String.format(StringDecoder.decode(-456092716445262L), m)
                                            + getString(R.string.minute_abrevv)
                                            + String.format(StringDecoder.decode(-456114191281742L), s)
                                            + getString(R.string.second_abrevv);

                                    promotionTimerText.setText(getString(R.string.remaining_time) + StringDecoder.decode(-456135666118222L) + timerText);

                                }

                            }.start();

                            // The timer label is made visible only after the countdown starts, so
                            // it does not appear empty.
                            promotionTimerText.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

                super.onPostExecute(responseActual);

            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

            }

        }.execute();

    }

    /**
     * Slides the main layout in from the bottom; FadeListener gets the activity as its listener
     * context. Called 220 ms after the first onResume.
     */
    private void animateEntrance() {

        Animation a = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
        a.setAnimationListener(new FadeListener(this));
        placesLayout.startAnimation(a);

    }

    /**
     * super.onBackPressed starts finishing the activity first; the exit animation below then runs
     * on placesLayout while it closes, and hides the layout when done.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Applies the custom transition for the closing window.
        overridePendingTransition(R.anim.just_show, R.anim.just_exit);

        Animation a = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                placesLayout.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });
        placesLayout.startAnimation(a);

    }

    /**
     * Root layout of the plan panel, animated in by animateEntrance and out by onBackPressed.
     */
    ConstraintLayout placesLayout;

    /**
     * Sets up everything in this order: SKU variant and default plan code, view lookups, pager
     * with the reflected scroller, click handlers, the purchase receiver, billing connection and
     * purchase query, then an initial page chosen from intent extras. The price labels used by
     * onSkuDetailsLoaded are looked up later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        overridePendingTransition(R.anim.just_show, R.anim.just_exit);

        if (prefs == null) {

            prefs = getSharedPreferences(StringDecoder.decode(-1120202034589262L), Context.MODE_PRIVATE);

        }

        // Default config value, replaced by the stored value when the key exists in the activity
        // preferences.
        String config1 = StringDecoder.decode(-1120249279229518L);

        if (prefs.contains(StringDecoder.decode(-1120253574196814L))) {

            config1 = prefs.getString(StringDecoder.decode(-1120382423215694L), StringDecoder.decode(-1120511272234574L));

        }

        // Any one of four matches switches to the alternate SKUs: two statusA values, or two
        // values of the stored config.
        if (MasterApplication.statusA.equals(StringDecoder.decode(-1120515567201870L))
                || MasterApplication.statusA.equals(StringDecoder.decode(-1120528452103758L))
                || config1.equals(StringDecoder.decode(-1120541337005646L))
                || config1.equals(StringDecoder.decode(-1120554221907534L))) {

            useAlternateSkus = true;
            DebugLog.log(StringDecoder.decode(-1120567106809422L), StringDecoder.decode(-1120618646416974L));

        } else {

            DebugLog.log(StringDecoder.decode(-1120738905501262L), StringDecoder.decode(-1120790445108814L));

        }

        // Default plan code until a card is tapped. It belongs to the twelve-month plan because
        // selectedPlan starts at 0.
        if (useAlternateSkus) {

            currentPlanCode = StringDecoder.decode(-1120914999160398L);

        } else {

            currentPlanCode = StringDecoder.decode(-1121030963277390L);

        }

        // MasterApplication.prefs may still be null here; it is opened now because the purchase
        // callbacks write to it.
        if (MasterApplication.prefs == null) {

            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1121091092819534L), Context.MODE_PRIVATE);

        }

        closeAllButton = findViewById(R.id.ivCloseAll);
        // The close button finishes the activity directly, without the exit animation that
        // onBackPressed plays.
        closeAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                onCloseClicked(view);

            }

        });

        layPricesFree = findViewById(R.id.layPrices_FREE);

        if (remoteConfig != null) {

            alunoDescr = findViewById(R.id.aluno_descr);

            alunoDescr.setText(remoteConfig.getString(StringDecoder.decode(-1121185582100046L)));

        }

        // Any failure reading the remote booleans resets them to true and false, the same as their
        // field initializers.
        try {

            if (remoteConfig != null) {

                remoteFlagOne = remoteConfig.getBoolean(StringDecoder.decode(-1121237121707598L));
                remoteFlagTwo = remoteConfig.getBoolean(StringDecoder.decode(-1121310136151630L));
                DebugLog.log(StringDecoder.decode(-1121378855628366L), StringDecoder.decode(-1121417510334030L) + remoteFlagOne + StringDecoder.decode(-1121516294581838L) + remoteFlagTwo);

            }

        } catch (Exception e) {

            remoteFlagOne = true;
            remoteFlagTwo = false;

        }

        placesLayout = findViewById(R.id.places_mainLayout);

        slidePager = findViewById(R.id.slideViewPager);
        dotsLayout = findViewById(R.id.dotsLayout);
        pagerAdapter = new SlidePagerAdapter(this);
        slidePager.setAdapter(pagerAdapter);
        // Builds the dots for slide 0 before the page listener is attached, because no
        // page-selected event fires for the initial item.
        updateDots(0);

        slidePager.addOnPageChangeListener(pageChangeListener);
        // Every pager touch passes through onPagerTouch, which returns false so paging still
        // works.
        slidePager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {

                return onPagerTouch(view, ev);

            }

        });

        // Replace the pager's private scroller to get an overshooting slide animation
        try {

            // Swaps ViewPager's private scroller field, looked up by a decoded name, for a
            // FixedDurationScroller with overshoot tension 1. If the field does not exist or
            // cannot be set, the catches below leave the default scroller in place.
            Field mScroller = ViewPager.class.getDeclaredField(StringDecoder.decode(-1121610783862350L));
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(slidePager.getContext(), new OvershootInterpolator(1f));
            mScroller.set(slidePager, scroller);

        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }

        // Background layers used by pageChangeListener. They are looked up after the listener is
        // attached, which relies on no scroll callback firing before onCreate returns.
        premium1Layer = findViewById(R.id.premium_1);
        premium11Layer = findViewById(R.id.premium_11);
        premium2Layer = findViewById(R.id.premium_2);
        premium3Layer = findViewById(R.id.premium_3);
        premium5Layer = findViewById(R.id.premium_5);
        premium6Layer = findViewById(R.id.premium_6);
        premium7Layer = findViewById(R.id.premium_7);
        premium8Layer = findViewById(R.id.premium_8);

        // Secondary price labels that onResume fills for the hard-coded variants and
        // onSkuDetailsLoaded hides once store prices arrive.
        price12Mo = findViewById(R.id.tvMainPrice12);
        price12MoBlue = findViewById(R.id.tvMainPrice12_blue);

        priceSixMonthBlue = findViewById(R.id.tvMainPriceSixmonthBlue);
        priceSixMonth = findViewById(R.id.tvMainPriceSixmonth);

        saveAnnualPercent = findViewById(R.id.tvSaveAnualPercent);
        saveAnnualPercentGreen = findViewById(R.id.tvSaveAnualPercentGreen);
        saveSemestralPercentGreen = findViewById(R.id.tvSaveSemestralPercentGreen);
        saveSemestralPercent = findViewById(R.id.tvSaveSemestralPercent);

        skipText = findViewById(R.id.tvPular);

        signupButton = findViewById(R.id.btnSignup);
        emailLayout = findViewById(R.id.layEmail);

        layPrices = findViewById(R.id.layPrices);

        layPricesAluno = findViewById(R.id.layPrices_ALUNO);

        // Tapping the student price card behaves like tapping the signup button.
        layPricesAluno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onStudentPriceClicked(v);

            }

        });

        actionButtonText = findViewById(R.id.tvEnviar);

        loadingBar = findViewById(R.id.pbLoading);
        emailField = findViewById(R.id.editEmail);

        isAlunoText = findViewById(R.id.tvIsAluno);

        lay12Mo = findViewById(R.id.lay_12MO);
        lay6Mo = findViewById(R.id.lay_6MO);
        lay1Mo = findViewById(R.id.lay_1MO);

        card1MoOn = findViewById(R.id.card_1MO_on);
        card6MoOn = findViewById(R.id.card_6MO_on);
        card12MoOn = findViewById(R.id.card_12MO_on);

        lay12MoSelected = findViewById(R.id.lay12MO_selected);

        // Pre-enlarges the twelve-month highlight to match selectedPlan 0. The other cards use
        // their own scales when selected.
        lay12MoSelected.setScaleX(1.09f);
        lay12MoSelected.setScaleY(1.06f);

        lay6MoSelected = findViewById(R.id.lay6MO_selected);
        lay1MoSelected = findViewById(R.id.lay1MO_selected);

        card12Mo = findViewById(R.id.card_12MO);
        card6Mo = findViewById(R.id.card_6MO);

        blaBlaText = findViewById(R.id.tvBlaBla);
        blaBlaBlaText = findViewById(R.id.tvBlaBlaBla);

        migrateWarningText = findViewById(R.id.tvMigrateWarning);

        promotionTimerText = findViewById(R.id.tvPromotionTimer);
        promotionText = findViewById(R.id.tvPromotion);

        // Two-tap selection for the twelve-month plan. The plan code is set first on every tap, so
        // the purchase flow opened by a second tap always uses the twelve-month code for the
        // current SKU set.
        lay12Mo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (useAlternateSkus) {

                    currentPlanCode = StringDecoder.decode(-640608806448718L);

                } else {

                    currentPlanCode = StringDecoder.decode(-640724770565710L);

                }

                // The first tap only selects the card; a tap while it is already selected starts
                // the purchase flow.
                if (selectedPlan == 0) {

                    openPurchaseFlow();

                } else {

                    selectedPlan = 0;

                    lay12MoSelected.setVisibility(View.VISIBLE);
                    lay6MoSelected.setVisibility(View.INVISIBLE);
                    lay1MoSelected.setVisibility(View.INVISIBLE);

                    card6Mo.setVisibility(View.INVISIBLE);

                    // Card grows horizontally from scale 0 to 1 over 180 ms with a slight
                    // overshoot.
                    card12Mo.setScaleX(0.0f);
                    card12Mo.setVisibility(View.VISIBLE);
                    card12Mo.animate()
                            .withLayer()
                            .scaleX(1.0f)
                            .setInterpolator(new OvershootInterpolator(1.0f))
                            .setStartDelay(0)
                            .setDuration(180)
                            .start();

                    lay12MoSelected.setScaleX(1.09f);
                    lay12MoSelected.setScaleY(1.06f);

                    // Label rule: CHANGE_PLAN if another plan is auto-renewing; otherwise
                    // REACTIVATE_PLAN if this plan is owned but not renewing; otherwise subscribe.
                    // Example: an auto-renewing six-month purchase makes this tap show
                    // CHANGE_PLAN.
                    if ((sixMonthPurchase != null && sixMonthAutoRenew) || (oneMonthPurchase != null && oneMonthAutoRenew) || (altSixMonthPurchase != null && altSixMonthAutoRenew) || (altOneMonthPurchase != null && altOneMonthAutoRenew)) {

                        actionButtonText.setText(getString(R.string.CHANGE_PLAN));

                    } else {

                        if ((yearPurchase != null && !yearAutoRenew) || (altYearPurchase != null && !altYearAutoRenew)) {

                            actionButtonText.setText(getString(R.string.REACTIVATE_PLAN));

                        } else {

                            actionButtonText.setText(getString(R.string.subscribe_old_screen));

                        }

                    }

                }

            }

        });

        lay6Mo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Delegates to onSixMonthClicked, which applies the same two-tap rule with
                // selectedPlan 1.
                onSixMonthClicked(v);

            }

        });

        lay1Mo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Delegates to onOneMonthClicked, which applies the same two-tap rule with
                // selectedPlan 2.
                onOneMonthClicked(v);

            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The signup button's behaviour depends on busy, pending-consume and email-mode
                // state; see onSubscribeClicked.
                onSubscribeClicked(v);

            }

        });

        skipText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onSkipClicked(v);

            }

        });

        // The receiver passes purchase intents back to receivedBroadcast through the listener
        // interface.
        bReceiver = new IabBroadcastReceiver(this);

        IntentFilter broadcastFilter = new IntentFilter(StringDecoder.decode(-1121653733535310L));
        // Registered before billing connects and before purchases are queried below, so a
        // broadcast sent during that setup can reach this screen. onDestroy unregisters it.
        registerReceiver(bReceiver, broadcastFilter);

        ((MasterApplication) getApplication()).serviceHolder.billingManager.connect();

        ((MasterApplication) getApplication()).serviceHolder.billingManager.billingClient.queryPurchasesAsync(StringDecoder.decode(-1121851302030926L), (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases));

        // When extra texts are off, two explanatory lines are removed and the skip and button
        // texts shrink to 12.
        if (!MainActivity.showExtraTexts) {

            skipText.setTextSize(12);
            actionButtonText.setTextSize(12);
            blaBlaText.setVisibility(View.GONE);
            blaBlaBlaText.setVisibility(View.GONE);

        }

        // Chooses a starting slide from the first matching intent extra key: status, which is -1
        // for one statusA value and 0 otherwise, plus a per-key offset. Some keys first force
        // status to 1 or 0 for their own statusA value. Example: with status 0 and the third key
        // present, the pager opens on slide 5.
        Intent intent = getIntent();

        if (intent != null) {

            if (intent.getExtras() != null) {

                // Base offset applied to every key below; -1 moves the start one slide earlier for
                // that statusA.
                int status = 0;

                if (MasterApplication.statusA.equals(StringDecoder.decode(-1121872776867406L))) {

                    status = -1;

                }

                DebugLog.log(StringDecoder.decode(-1121885661769294L), StringDecoder.decode(-1121971561115214L) + status);

                if (intent.getExtras().containsKey(StringDecoder.decode(-1122027395690062L))) {

                    if (MasterApplication.statusA.equals(StringDecoder.decode(-1122057460461134L))) {

                        status = 1;

                    }

                    // Example: with status 0, the first key opens slide 1; if its statusA check
                    // sets status to 1, slide 2.
                    slidePager.setCurrentItem(status + 1);

                } else if (intent.getExtras().containsKey(StringDecoder.decode(-1122070345363022L))) {

                    if (MasterApplication.statusA.equals(StringDecoder.decode(-1122104705101390L))) {

                        status = 1;

                    }

                    slidePager.setCurrentItem(status + 3);

                } else if (intent.getExtras().containsKey(StringDecoder.decode(-1122117590003278L))) {

                    if (MasterApplication.statusA.equals(StringDecoder.decode(-1122147654774350L))) {

                        status = 0;

                    }

                    slidePager.setCurrentItem(status + 5);

                } else if (intent.getExtras().containsKey(StringDecoder.decode(-1122160539676238L))) {

                    if (MasterApplication.statusA.equals(StringDecoder.decode(-1122203489349198L))) {

                        status = 0;

                    }

                    slidePager.setCurrentItem(status + 4);

                } else if (intent.getExtras().containsKey(StringDecoder.decode(-1122216374251086L))) {

                    if (MasterApplication.statusA.equals(StringDecoder.decode(-1122242144054862L))) {

                        status = 1;

                    }

                    // Logs the target slide before moving, the only branch that does so.
                    DebugLog.log(StringDecoder.decode(-1122255028956750L), StringDecoder.decode(-1122340928302670L) + (status + 2));

                    slidePager.setCurrentItem(status + 2);

                } else if (intent.getExtras().containsKey(StringDecoder.decode(-1122409647779406L))) {

                    if (MasterApplication.statusA.equals(StringDecoder.decode(-1122439712550478L))) {

                        status = 0;

                    }

                    slidePager.setCurrentItem(status + 6);

                } else if (intent.getExtras().containsKey(StringDecoder.decode(-1122452597452366L))) {

                    if (MasterApplication.statusA.equals(StringDecoder.decode(-1122482662223438L))) {

                        status = 1;

                    }

                    slidePager.setCurrentItem(status + 7);

                } else if (intent.getExtras().containsKey(StringDecoder.decode(-1122495547125326L))) {

                    if (MasterApplication.statusA.equals(StringDecoder.decode(-1122534201830990L))) {

                        status = 0;

                    }

                    // The last key shares the first key's offset of 1, so both can open the same
                    // slide.
                    slidePager.setCurrentItem(status + 1);

                }

            }

        }

    }

    /**
     * Finishes at once; no back-press animation is played.
     */
    private void onCloseClicked(View v) {

        finish();

    }

    /**
     * Unregisters the purchase receiver, and cancels and purges the timer so PageAdvanceTask
     * cannot post pager changes to a destroyed activity. Nulling the field drops the Timer.
     */
    @Override
    public void onDestroy() {

        if (bReceiver != null) {

            try {

                // Failures while unregistering are printed rather than thrown, so teardown
                // continues to the timer cleanup.
                unregisterReceiver(bReceiver);

            } catch (IllegalStateException e) {

                e.printStackTrace();

            }

        }

        if (promoTimer != null) {

            try {

                promoTimer.cancel();
                promoTimer.purge();
                promoTimer = null;

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        super.onDestroy();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * Remote config flags read in onCreate; these initializers also serve as the fallback used by
     * its catch block.
     */
    boolean remoteFlagOne = true;
    boolean remoteFlagTwo = false;

    /**
     * Store price labels, looked up in the first onResume before the SKU query is issued, so
     * onSkuDetailsLoaded finds them set.
     */
    TextView priceGray1Mo;
    TextView priceGray6Mo;
    TextView priceGray12Mo;
    TextView priceBlue1Mo;
    TextView priceBlue6Mo;
    TextView priceBlue12Mo;

    /**
     * Limits the setup in onResume to the first resume, so returning from the billing UI does not
     * restart timers, re-query prices or replay the entrance animation.
     */
    boolean resumedOnce = false;

    CardView card1MoOn;
    CardView card6MoOn;
    CardView card12MoOn;

    CardView lay12MoSelected;
    CardView lay6MoSelected;
    CardView lay1MoSelected;

    CardView card12Mo;
    CardView card6Mo;

    /**
     * On the first resume only, fills prices: three statusA variants get decoded fixed texts and
     * sizes, and any other status asks the store for SKU details of
     * MasterApplication.tripDistanceIds. It then starts auto-advance (first tick at 9.9 s, then
     * every 6.2 s), animates the panel in after 220 ms and may load a promotion.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (!resumedOnce) {

            priceGray1Mo = findViewById(R.id.price_gray_1mo);
            priceGray6Mo = findViewById(R.id.price_gray_6mo);
            priceGray12Mo = findViewById(R.id.price_gray_12mo);

            priceBlue1Mo = findViewById(R.id.price_blue_1mo);
            priceBlue6Mo = findViewById(R.id.price_blue_6mo);
            priceBlue12Mo = findViewById(R.id.price_blue_12mo);

            DebugLog.log(StringDecoder.decode(-1130793423941198L), StringDecoder.decode(-1130836373614158L) + MasterApplication.statusA);

            String status = MasterApplication.statusA;

            if (status.equals(StringDecoder.decode(-1130879323287118L))) {

                // Fixed texts for this variant; no store query is made, so these labels stay as
                // set.
                price12Mo.setText(StringDecoder.decode(-1130917977992782L));
                priceGray1Mo.setText(StringDecoder.decode(-1130990992436814L));
                priceBlue1Mo.setText(StringDecoder.decode(-1131051121978958L));

                priceGray6Mo.setText(StringDecoder.decode(-1131111251521102L));
                priceBlue6Mo.setText(StringDecoder.decode(-1131171381063246L));
                priceGray12Mo.setText(StringDecoder.decode(-1131231510605390L));
                priceBlue12Mo.setText(StringDecoder.decode(-1131291640147534L));

            } else if (status.equals(StringDecoder.decode(-1130892208189006L))) {

                price12Mo.setText(StringDecoder.decode(-1131351769689678L));
                price12MoBlue.setText(StringDecoder.decode(-1131386129428046L));

                price12Mo.setTextSize(11);
                price12MoBlue.setTextSize(11);

                priceGray1Mo.setText(StringDecoder.decode(-1131420489166414L));
                priceBlue1Mo.setText(StringDecoder.decode(-1131472028773966L));

                priceGray1Mo.setTextSize(14);
                priceBlue1Mo.setTextSize(14);

                priceSixMonth.setText(StringDecoder.decode(-1131523568381518L));
                priceSixMonthBlue.setText(StringDecoder.decode(-1131557928119886L));
                priceGray6Mo.setText(StringDecoder.decode(-1131592287858254L));
                priceBlue6Mo.setText(StringDecoder.decode(-1131643827465806L));

                priceGray6Mo.setTextSize(14);
                priceBlue6Mo.setTextSize(14);

                priceGray12Mo.setText(StringDecoder.decode(-1131695367073358L));
                priceBlue12Mo.setText(StringDecoder.decode(-1131746906680910L));

                priceGray12Mo.setTextSize(14);
                priceBlue12Mo.setTextSize(14);

            } else if (status.equals(StringDecoder.decode(-1130905093090894L))) {

                price12Mo.setText(StringDecoder.decode(-1131798446288462L));
                price12Mo.setTextSize(11);

                priceGray12Mo.setText(StringDecoder.decode(-1131832806026830L));
                priceBlue12Mo.setText(StringDecoder.decode(-1131880050667086L));

                priceGray12Mo.setTextSize(15);
                priceBlue12Mo.setTextSize(15);

                price12MoBlue.setText(StringDecoder.decode(-1131927295307342L));
                price12MoBlue.setTextSize(11);

                priceSixMonth.setText(StringDecoder.decode(-1131961655045710L));
                priceSixMonth.setTextSize(11);

                priceGray6Mo.setText(StringDecoder.decode(-1131996014784078L));
                priceBlue6Mo.setText(StringDecoder.decode(-1132043259424334L));

                priceGray6Mo.setTextSize(15);
                priceBlue6Mo.setTextSize(15);

                priceSixMonthBlue.setText(StringDecoder.decode(-1132090504064590L));
                priceSixMonthBlue.setTextSize(11);

                priceGray1Mo.setText(StringDecoder.decode(-1132124863802958L));
                priceBlue1Mo.setText(StringDecoder.decode(-1132172108443214L));

                priceGray1Mo.setTextSize(14);
                priceBlue1Mo.setTextSize(14);

            } else {

                ((MasterApplication) getApplication()).serviceHolder.billingManager.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setType(StringDecoder.decode(-1132219353083470L))
                        .setSkusList(Arrays.asList(MasterApplication.tripDistanceIds))
                        .build(), (result, skuDetailsList) -> onSkuDetailsLoaded(result, skuDetailsList));

            }

            // Set before the timer and animation are scheduled, so a later resume skips this whole
            // block.
            resumedOnce = true;

            emailField.clearFocus();

            // The first resume creates the timer; onPagerTouch replaces it after each touch.
            promoTimer = new Timer();

            promoTimer.schedule(new PageAdvanceTask(), 9900, 6200);

            // Created on the main thread, so the Handler posts to the main looper and
            // animateEntrance runs on the UI thread.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {

                public void run() {

                    animateEntrance();

                }

            }, 220);

            // Promotions are fetched only when neither premium flag is set.
            if (!MasterApplication.flagD1 && !MasterApplication.flagF1) {

                loadPromotion();

            }

        }

    }

    /**
     * Remembers the email so a later student purchase can be verified in handlePurchase, then
     * posts it through SubscribeTask to an endpoint decoded from MainActivity's Base64 value.
     */
    public void submitEmail(String email) {

        String requestEmailURL = new String(Base64.decode(MainActivity.sRequestEmailAluno(), Base64.URL_SAFE), StandardCharsets.UTF_8);

        alunoEmail = email;

        new SubscribeTask(this, email, requestEmailURL).execute();

    }

    /**
     * Copy of the tagA preference, refreshed by updateSubscriptionState and receivedBroadcast;
     * when true, both show the free-plan layout and skip all purchase handling.
     */
    public boolean alreadySubscribed = false;
    /**
     * True when any of the seven purchase fields is non-null. It drives the premium flags and
     * topic subscriptions.
     */
    public boolean hasActivePurchase = false;

    /**
     * Canonical id of the plan the user owns. openPurchaseFlow passes it as the plan being
     * replaced when it differs from currentPlanCode.
     */
    public String currentProductId = StringDecoder.decode(-1119892796943950L);
    /**
     * Product the next purchase flow will buy. Card taps, updatePlanViews, onAlunoStateChanged and
     * onSubscribeClicked set it.
     */
    String currentPlanCode = StringDecoder.decode(-1119965811387982L);
    /**
     * Order id of the purchase chosen by the precedence rules in updateSubscriptionState and
     * receivedBroadcast.
     */
    public String currentOrderId = StringDecoder.decode(-1119897091911246L);

    /**
     * Auto-renew flags per plan. Each update writes only the flag of the highest-precedence
     * purchase; all seven are reset together only when no purchase exists.
     */
    public boolean oneMonthAutoRenew = false;
    public boolean sixMonthAutoRenew = false;
    public boolean yearAutoRenew = false;
    public boolean freeAutoRenew = false;

    public boolean altOneMonthAutoRenew = false;
    public boolean altSixMonthAutoRenew = false;
    public boolean altYearAutoRenew = false;

    /**
     * Tag for the plan-state debug logs.
     */
    String logTag = StringDecoder.decode(-1119901386878542L);

    /**
     * One PurchaseV4 per product, filled by onPurchasesUpdated (after clearing) and by
     * receivedBroadcast (without clearing). The rest of the class reads these fields to decide
     * labels, flags and plan codes.
     */
    PurchaseV4 oneMonthPurchase = null;
    PurchaseV4 sixMonthPurchase = null;
    PurchaseV4 yearPurchase = null;
    PurchaseV4 alunoPurchase = null;
    PurchaseV4 altOneMonthPurchase = null;
    PurchaseV4 altSixMonthPurchase = null;
    PurchaseV4 altYearPurchase = null;

    /**
     * Derives premium state from the seven purchase fields. If tagA is set, it shows the free
     * layout and returns without changing any flag. Otherwise it picks order and product ids by
     * precedence, sets one auto-renew flag, computes hasActivePurchase, then writes premium flags,
     * a timestamp and topic subscriptions to match.
     */
    private void updateSubscriptionState() {

        if (MasterApplication.prefs == null) {

            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1122547086732878L), Context.MODE_PRIVATE);

        }

        // tagA is written by the free-user grant in verifyAlunoEmail; once true, the purchase
        // fields are not consulted.
        alreadySubscribed = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);

        if (alreadySubscribed) {

            DebugLog.log(StringDecoder.decode(-1122641576013390L), StringDecoder.decode(-1122667345817166L));

            // Shows only the free-plan layout and disables skip and signup, so no purchase can
            // start from this state.
            layPricesFree.setVisibility(View.VISIBLE);
            layPricesAluno.setVisibility(View.GONE);
            layPrices.setVisibility(View.GONE);

            skipText.setVisibility(View.INVISIBLE);
            skipText.setClickable(false);

            signupButton.setVisibility(View.INVISIBLE);
            signupButton.setClickable(false);

            emailField.setVisibility(View.GONE);

            return;

        }

        DebugLog.log(StringDecoder.decode(-1122770425032270L), StringDecoder.decode(-1122787604901454L));

        // Kept separate from the chain below, so a later match overwrites this order id. Example:
        // with one-month and year purchases, this step ends on the year order id, and the block at
        // 2313 switches it back to one-month.
        if (oneMonthPurchase != null) {

            Log.d(StringDecoder.decode(-1122937928756814L), StringDecoder.decode(-1122985173397070L) + oneMonthPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1123049597906510L), StringDecoder.decode(-1123096842546766L) + oneMonthPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1123165562023502L), StringDecoder.decode(-1123212806663758L) + oneMonthPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1123277231173198L), StringDecoder.decode(-1123324475813454L) + oneMonthPurchase.getOrderId());

            currentOrderId = oneMonthPurchase.getOrderId();

        }

        // Precedence for order ids here: six, year, altOne, altSix, altYear. The student purchase
        // is not part of this chain.
        if (sixMonthPurchase != null) {

            Log.d(StringDecoder.decode(-1123367425486414L), StringDecoder.decode(-1123414670126670L) + sixMonthPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1123479094636110L), StringDecoder.decode(-1123526339276366L) + sixMonthPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1123595058753102L), StringDecoder.decode(-1123642303393358L) + sixMonthPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1123706727902798L), StringDecoder.decode(-1123753972543054L) + sixMonthPurchase.getOrderId());

            currentOrderId = sixMonthPurchase.getOrderId();

        } else if (yearPurchase != null) {

            Log.d(StringDecoder.decode(-1123796922216014L), StringDecoder.decode(-1123844166856270L) + yearPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1123908591365710L), StringDecoder.decode(-1123955836005966L) + yearPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1124024555482702L), StringDecoder.decode(-1124071800122958L) + yearPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1124136224632398L), StringDecoder.decode(-1124183469272654L) + yearPurchase.getOrderId());

            currentOrderId = yearPurchase.getOrderId();

        } else if (altOneMonthPurchase != null) {

            Log.d(StringDecoder.decode(-1124226418945614L), StringDecoder.decode(-1124273663585870L) + altOneMonthPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1124338088095310L), StringDecoder.decode(-1124385332735566L) + altOneMonthPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1124454052212302L), StringDecoder.decode(-1124501296852558L) + altOneMonthPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1124565721361998L), StringDecoder.decode(-1124612966002254L) + altOneMonthPurchase.getOrderId());

            currentOrderId = altOneMonthPurchase.getOrderId();

        } else if (altSixMonthPurchase != null) {

            Log.d(StringDecoder.decode(-1124655915675214L), StringDecoder.decode(-1124703160315470L) + altSixMonthPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1124767584824910L), StringDecoder.decode(-1124814829465166L) + altSixMonthPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1124883548941902L), StringDecoder.decode(-1124930793582158L) + altSixMonthPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1124995218091598L), StringDecoder.decode(-1125042462731854L) + altSixMonthPurchase.getOrderId());

            currentOrderId = altSixMonthPurchase.getOrderId();

        } else if (altYearPurchase != null) {

            Log.d(StringDecoder.decode(-1125085412404814L), StringDecoder.decode(-1125132657045070L) + altYearPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1125197081554510L), StringDecoder.decode(-1125244326194766L) + altYearPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1125313045671502L), StringDecoder.decode(-1125360290311758L) + altYearPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1125424714821198L), StringDecoder.decode(-1125471959461454L) + altYearPurchase.getOrderId());

            currentOrderId = altYearPurchase.getOrderId();

        } else {

            Log.d(StringDecoder.decode(-1125514909134414L), StringDecoder.decode(-1125562153774670L));

        }

        // Only the first non-null purchase in the order one, six, year, aluno, altOne, altSix,
        // altYear sets currentProductId and its own auto-renew flag. Example: with six-month and
        // altYear both present, altYearAutoRenew keeps its previous value.
        if (oneMonthPurchase != null) {

            currentProductId = StringDecoder.decode(-1125617988349518L);
            oneMonthAutoRenew = oneMonthPurchase.getAutoRenewing();
            DebugLog.log(logTag, oneMonthPurchase + StringDecoder.decode(-1125678117891662L) + oneMonthAutoRenew);

        } else if (sixMonthPurchase != null) {

            currentProductId = StringDecoder.decode(-1125832736714318L);
            sixMonthAutoRenew = sixMonthPurchase.getAutoRenewing();
            DebugLog.log(logTag, StringDecoder.decode(-1125892866256462L) + sixMonthAutoRenew);

            try {

                // A colour failure is swallowed so it cannot stop the state update.
                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else if (yearPurchase != null) {

            currentProductId = StringDecoder.decode(-1126103319653966L);
            yearAutoRenew = yearPurchase.getAutoRenewing();
            DebugLog.log(logTag, StringDecoder.decode(-1126163449196110L) + yearAutoRenew);

            try {

                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else if (alunoPurchase != null) {

            currentProductId = StringDecoder.decode(-1126373902593614L);
            freeAutoRenew = alunoPurchase.getAutoRenewing();
            DebugLog.log(logTag, alunoPurchase + StringDecoder.decode(-1126416852266574L));

        } else if (altOneMonthPurchase != null) {

            currentProductId = StringDecoder.decode(-1126562881154638L);
            altOneMonthAutoRenew = altOneMonthPurchase.getAutoRenewing();
            DebugLog.log(logTag, altOneMonthPurchase + StringDecoder.decode(-1126674550304334L));

        } else if (altSixMonthPurchase != null) {

            currentProductId = StringDecoder.decode(-1126820579192398L);
            altSixMonthAutoRenew = altSixMonthPurchase.getAutoRenewing();
            DebugLog.log(logTag, altSixMonthPurchase + StringDecoder.decode(-1126932248342094L));

            try {

                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else if (altYearPurchase != null) {

            currentProductId = StringDecoder.decode(-1127078277230158L);
            altYearAutoRenew = altYearPurchase.getAutoRenewing();
            DebugLog.log(logTag, altYearPurchase + StringDecoder.decode(-1127194241347150L));

            try {

                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else {

            // No purchase: all auto-renew flags reset together, and the product id takes the
            // decoded default.
            currentProductId = StringDecoder.decode(-1127340270235214L);

            oneMonthAutoRenew = false;
            sixMonthAutoRenew = false;
            yearAutoRenew = false;
            freeAutoRenew = false;

            altOneMonthAutoRenew = false;
            altSixMonthAutoRenew = false;
            altYearAutoRenew = false;

            DebugLog.log(logTag, StringDecoder.decode(-1127344565202510L));

        }

        // Counts the student purchase as active too, so a student plan alone grants premium.
        hasActivePurchase = oneMonthPurchase != null
                || sixMonthPurchase != null
                || yearPurchase != null
                || alunoPurchase != null
                || altOneMonthPurchase != null
                || altSixMonthPurchase != null
                || altYearPurchase != null;

        // Final override: the student order id wins, then one-month; otherwise the earlier chain's
        // choice stands.
        if (alunoPurchase != null) {

            currentOrderId = alunoPurchase.getOrderId();

        } else if (oneMonthPurchase != null) {

            currentOrderId = oneMonthPurchase.getOrderId();

        }

        DebugLog.log(logTag, StringDecoder.decode(-1127555018600014L) + oneMonthPurchase);
        DebugLog.log(logTag, StringDecoder.decode(-1127640917945934L) + alunoPurchase);
        DebugLog.log(logTag, StringDecoder.decode(-1127722522324558L) + StringDecoder.decode(hasActivePurchase ? -1127748292128334L : -1127765471997518L) + StringDecoder.decode(-1127825601539662L));

        // Clears premium state in memory and in preferences under tokenB before topics are
        // updated.
        if (!hasActivePurchase) {

            MasterApplication.flagD1 = false;
            MainActivity.isPremium = false;
            MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, false).apply();

        }

        FirebaseMessaging fcm = FirebaseMessaging.getInstance();

        AppHelper h = AppHelper.getInstance();

        // Active purchase: stores the current time under a decoded key, marks premium under
        // tokenB, and subscribes to two decoded topics while unsubscribing from two others.
        if (hasActivePurchase) {

            MasterApplication.flagD1 = true;

            // prefs was checked at the top of the method; this second check matters only if the
            // field was reset in between.
            if (MasterApplication.prefs == null) {

                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1127945860623950L), Context.MODE_PRIVATE);

            }

            MasterApplication.prefs.edit().putLong(StringDecoder.decode(-1128040349904462L), System.currentTimeMillis()).apply();
            MainActivity.isPremium = true;
            MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, true).apply();

            // Each call passes the topic name and true to subscribe or false to unsubscribe;
            // AppHelper performs the change through FirebaseMessaging.
            h.updateTopicSubscription(fcm, true, StringDecoder.decode(-1128229328465486L), this);
            h.updateTopicSubscription(fcm, true, StringDecoder.decode(-1128246508334670L), this);
            h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1128293752974926L), this);
            h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1128323817745998L), this);

        } else {

            // When a decoded preference flag is set, it is cleared on losing premium.
            if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-1128358177484366L), false)) {

                MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-1128512796307022L), false).apply();

                MasterApplication.prefs.getString(StringDecoder.decode(-1128667415129678L), StringDecoder.decode(-1128826328919630L));

            }

            h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1128929408134734L), this);

            MasterApplication.flagD1 = false;
            MainActivity.isPremium = false;
            MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, false).apply();

            // Non-premium users join a decoded campaign topic, and leave another, only after at
            // least 13 sessions and when none of the four exclusion flags is set.
            if (MainActivity.sessionCount >= 13 && !MasterApplication.flagF1 && !MainActivity.campaignExcluded && !MasterApplication.flagC1 && !MasterApplication.flagE1) {

                h.updateTopicSubscription(fcm, true, StringDecoder.decode(-1128976652774990L), this);
                h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1129011012513358L), this);

            }

        }

    }

    /**
     * Acts only on the seven canonical product ids; any other id does nothing. For a match it
     * records student details if needed, shows the premium badge, saves the purchase through
     * AppHelper, notifies MasterService if it runs, persists id, order and token, may report trips
     * to a server, resets a batch of counters, updates topics and finishes the activity.
     */
    private void handlePurchase(PurchaseV4 purchase) {

        DebugLog.log(logTag, StringDecoder.decode(-1139095595724366L));

        if (purchase.getProductId().equals(StringDecoder.decode(-1139185790037582L))
                || purchase.getProductId().equals(StringDecoder.decode(-1139245919579726L))
                || purchase.getProductId().equals(StringDecoder.decode(-1139306049121870L))
                || purchase.getProductId().equals(StringDecoder.decode(-1139366178664014L))
                || purchase.getProductId().equals(StringDecoder.decode(-1139409128336974L))
                || purchase.getProductId().equals(StringDecoder.decode(-1139520797486670L))
                || purchase.getProductId().equals(StringDecoder.decode(-1139632466636366L))) {

            // For the two student product ids, sets the student flag and email in
            // MasterApplication.prefs, then re-verifies the remembered email without consuming it.
            if (purchase.getProductId().equals(StringDecoder.decode(-1139748430753358L)) || purchase.getProductId().equals(StringDecoder.decode(-1139791380426318L))) {

                MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-1139834330099278L), true).apply();
                MasterApplication.prefs.edit().putString(StringDecoder.decode(-1139988948921934L), MainActivity.studentEmail).apply();

                if (!alunoEmail.equals(StringDecoder.decode(-1140147862711886L))) {

                    verifyAlunoEmail(alunoEmail, false, MasterApplication.deviceId);

                }

            }

            // The badge in MainActivity is shown only when auto-start is enabled and the icon view
            // exists.
            if (MasterApplication.autoStartEnabled) {

                ImageView badge = MainActivity.premiumIcon;

                if (badge != null) {

                    badge.setVisibility(View.VISIBLE);

                }

            }

            MainActivity.purchaseFinished = true;

            AppHelper helper = AppHelper.getInstance();
            // Hands token, order id and product id to AppHelper before the local flags change.
            helper.savePurchase(this, purchase.getPurchaseToken(), purchase.getOrderId(), purchase.getProductId());

            if (helper.isServiceRunning(MasterService.class, this)) {

                // The constructor's action is replaced by setAction. setPackage limits delivery to
                // receivers in this app, and the extra is sent only when MasterService is running.
                Intent intent = new Intent(StringDecoder.decode(-1140152157679182L));
                intent.setAction(StringDecoder.decode(-1140379790945870L));
                intent.putExtra(StringDecoder.decode(-1140607424212558L), true);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

            }

            hasActivePurchase = true;
            currentProductId = purchase.getProductId();
            MasterApplication.flagD1 = true;
            MainActivity.isPremium = true;

            System.currentTimeMillis();

            // tokenB and the purchase time are written in one apply so they change together.
            MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, true).putLong(StringDecoder.decode(-1140852237348430L), System.currentTimeMillis()).apply();

            if (purchase.getProductId().equals(StringDecoder.decode(-1141041215909454L)) || purchase.getProductId().equals(StringDecoder.decode(-1141084165582414L))) {

                MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-1141127115255374L), true).apply();
                MasterApplication.prefs.edit().putString(StringDecoder.decode(-1141281734078030L), MainActivity.studentEmail).apply();

            }

            String productId = purchase.getProductId();

            // Product id, order id and token are each stored only when non-null and different from
            // the decoded constant, so empty values do not overwrite stored ones.
            if (productId != null && !productId.equals(StringDecoder.decode(-1141440647867982L))) {

                MasterApplication.prefs.edit().putString(StringDecoder.decode(-1141444942835278L), productId).apply();

            }

            String orderId = purchase.getOrderId();

            if (orderId != null && !orderId.equals(StringDecoder.decode(-1141599561657934L))) {

                MasterApplication.prefs.edit().putString(StringDecoder.decode(-1141603856625230L), orderId).apply();

            }

            String purchaseToken = purchase.getPurchaseToken();

            if (purchaseToken != null && !purchaseToken.equals(StringDecoder.decode(-1141754180480590L))) {

                MasterApplication.prefs.edit().putString(StringDecoder.decode(-1141758475447886L), purchaseToken).apply();

            }

            // Reports the purchase only when a decoded flag is set and order id, token, stored
            // text and trip count are all valid. The count defaults to -1, so a missing count
            // blocks the report.
            if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-1141917389237838L), false)) {

                String alunoText = MasterApplication.prefs.getString(StringDecoder.decode(-1142084892962382L), StringDecoder.decode(-1142252396686926L));

                int tripCount = MasterApplication.prefs.getInt(StringDecoder.decode(-1142256691654222L), -1);

                if (orderId != null && !orderId.equals(StringDecoder.decode(-1142389835640398L))
                        && purchaseToken != null && !purchaseToken.equals(StringDecoder.decode(-1142394130607694L))
                        && !alunoText.equals(StringDecoder.decode(-1142398425574990L)) && tripCount > 0) {

                    DebugLog.log(StringDecoder.decode(-1142402720542286L), StringDecoder.decode(-1142428490346062L));

                    // Fire-and-forget POST of trip count, stored text, order id and token plus two
                    // fixed booleans; the response is not read.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... v) {

                            String url = new String(Base64.decode(MainActivity.sUpGPA(), Base64.URL_SAFE));
                            JSONObject requestBody = null;

                            try {

                                requestBody = new JSONObject();
                                requestBody.put(StringDecoder.decode(-913755841572430L), tripCount);
                                requestBody.put(StringDecoder.decode(-913777316408910L), alunoText);
                                requestBody.put(StringDecoder.decode(-913803086212686L), orderId);
                                requestBody.put(StringDecoder.decode(-913820266081870L), purchaseToken);
                                requestBody.put(StringDecoder.decode(-913901870460494L), true);
                                requestBody.put(StringDecoder.decode(-913936230198862L), false);

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }

                            DebugLog.log(StringDecoder.decode(-913992064773710L), StringDecoder.decode(-914052194315854L) + requestBody.toString());

                            ConnectionSpec tls = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                    .tlsVersions(TlsVersion.TLS_1_2)
                                    .cipherSuites(
                                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                                    .build();

                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectionSpecs(Collections.singletonList(tls))
                                    .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS)
                                    .retryOnConnectionFailure(false).build();

                            final MediaType JSON = MediaType.parse(StringDecoder.decode(-914103733923406L));
                            RequestBody body = RequestBody.create(StringDecoder.decode(-914318482288206L) + AppHelper.getInstance().encryptPayload(requestBody.toString()), JSON);

                            // A detected proxy skips the report, as in the other requests.
                            if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {

                                return null;

                            }

                            Request request = new Request.Builder()
                                    .addHeader(StringDecoder.decode(-914344252091982L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                                    .addHeader(StringDecoder.decode(-914395791699534L), MasterApplication.statusA)
                                    .url(url)
                                    .addHeader(StringDecoder.decode(-914430151437902L), StringDecoder.decode(-914490280980046L) + MainActivity.sLavaRapido())
                                    .addHeader(StringDecoder.decode(-914520345751118L), AppHelper.getInstance().getDeviceInfo(getApplicationContext()))
                                    .post(body)
                                    .build();

                            DebugLog.log(StringDecoder.decode(-914537525620302L), StringDecoder.decode(-914567590391374L) + url);
                            DebugLog.log(StringDecoder.decode(-914619129998926L), StringDecoder.decode(-914649194769998L) + requestBody);

                            try {

                                client.newCall(request).execute().body();

                            } catch (IOException e) {

                                e.printStackTrace();

                            }

                            return null;

                        }

                    }.execute();

                }

            }

            // One apply writes a batch of decoded keys: an int of 5, two true flags and three
            // longs reset to 0.
            MasterApplication.prefs.edit().putInt(StringDecoder.decode(-1142437080280654L), 5).putBoolean(StringDecoder.decode(-1142583109168718L), true).putLong(StringDecoder.decode(-1142810742435406L), 0).putLong(StringDecoder.decode(-1143012605898318L), 0).putLong(StringDecoder.decode(-1143184404590158L), 0).putBoolean(StringDecoder.decode(-1143266008968782L), true).apply();

            DebugLog.log(StringDecoder.decode(-1143424922758734L), StringDecoder.decode(-1143480757333582L));

            final FirebaseMessaging fcm = FirebaseMessaging.getInstance();

            AppHelper h = AppHelper.getInstance();
            h.updateTopicSubscription(fcm, true, StringDecoder.decode(-1143592426483278L), this);
            h.updateTopicSubscription(fcm, true, StringDecoder.decode(-1143609606352462L), this);

            h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1143656850992718L), this);
            h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1143686915763790L), this);

            // Closing the screen ends the purchase flow once all state is written.
            finish();

        }

    }

    /**
     * Entry point for PageAdvanceTask: posts goToNextPage to the UI thread, because the task runs
     * on the Timer thread.
     */
    public void advanceSlideOnUiThread() {

        runOnUiThread(new Runnable() {

            public void run() {

                goToNextPage();

            }

        });

    }

    /**
     * Opens the billing flow for currentPlanCode. accountId starts as a decoded default and
     * becomes currentProductId when that is non-empty and differs from the plan code. A
     * non-default accountId selects the overload that also passes it. Example: owning six-month
     * and choosing twelve-month passes the six-month id as accountId.
     */
    public void openPurchaseFlow() {

        String accountId = StringDecoder.decode(-1143721275502158L);

        if (!TextUtils.isEmpty(currentProductId) && !currentProductId.equals(currentPlanCode)) {

            accountId = currentProductId;

        }

        String deviceId = MasterApplication.deviceId;

        // Equal to the default means no other owned plan was found, so the plain purchase overload
        // is used.
        if (!accountId.equals(StringDecoder.decode(-1143725570469454L))) {

            DebugLog.log(StringDecoder.decode(-1143729865436750L), StringDecoder.decode(-1143781405044302L) + currentPlanCode + StringDecoder.decode(-1143824354717262L) + accountId);
            ((MasterApplication) getApplication()).serviceHolder.billingManager.launchPurchaseFlow(SubscribeActivity.this, currentPlanCode, accountId);

        } else {

            DebugLog.log(StringDecoder.decode(-1143845829553742L), StringDecoder.decode(-1143897369161294L) + currentPlanCode);
            ((MasterApplication) getApplication()).serviceHolder.billingManager.launchPurchaseFlow(SubscribeActivity.this, currentPlanCode);

        }

    }

    /**
     * Switches the screen to the student plan when the argument equals a decoded value. Without a
     * student purchase, it shows the student price card. With only a student purchase, it rebuilds
     * the plan views. With another plan renewing (or a non-renewing one-month, six-month or
     * alternate purchase), it shows the migrate warning and the CHANGE_PLAN label, so these checks
     * run in order and the last can overwrite labels.
     */
    public void onAlunoStateChanged(String filosofo) {

        if (filosofo.equals(StringDecoder.decode(-1130655984987726L))) {

            currentPlanCode = StringDecoder.decode(-1130698934660686L);

            if (alunoPurchase == null) {

                // Hides skip and fades in the student prices over 150 ms, replacing the email
                // step.
                skipText.setVisibility(View.GONE);
                skipText.setClickable(false);

                layPricesAluno.setAlpha(0.0f);
                layPricesAluno.setVisibility(View.VISIBLE);
                layPricesAluno.animate().withLayer().alpha(1.0f).setDuration(150).start();

                actionButtonText.setText(getString(R.string.subscribe_old_screen));

                emailLayout.setVisibility(View.GONE);

            }

            // A student purchase with no other plan uses updatePlanViews to show its renew or
            // reactivate state.
            if (alunoPurchase != null && oneMonthPurchase == null && sixMonthPurchase == null && yearPurchase == null && altOneMonthPurchase == null && altSixMonthPurchase == null && altYearPurchase == null) {

                updatePlanViews();

            }

            if (oneMonthPurchase != null || sixMonthPurchase != null || (yearPurchase != null && yearAutoRenew) || altOneMonthPurchase != null || altSixMonthPurchase != null || (altYearPurchase != null && altYearAutoRenew)) {

                migrateWarningText.setVisibility(View.VISIBLE);
                actionButtonText.setText(getString(R.string.CHANGE_PLAN));

                DebugLog.log(StringDecoder.decode(-1130741884333646L), StringDecoder.decode(-1130784834006606L));

            }

        }

    }

    /**
     * Lays out the plan area from the owned purchases. A student purchase shows the student card
     * with change, activated or reactivate state. Otherwise each owned regular plan shows prices
     * and, if renewing, marks its card and dims and disables its row. Plan codes are assigned in
     * the order one, altOne, six, altSix, year, altYear, so the last owned plan's code wins.
     */
    public void updatePlanViews() {

        skipText.setVisibility(View.GONE);
        skipText.setClickable(false);

        actionButtonText.setText(R.string.subscribe_old_screen);
        emailLayout.setVisibility(View.GONE);

        if (alunoPurchase != null) {

            // Another renewing plan beside the student purchase means the button offers a change,
            // with the migrate warning shown.
            if ((oneMonthPurchase != null && oneMonthAutoRenew) || (sixMonthPurchase != null && sixMonthAutoRenew) || (yearPurchase != null && yearAutoRenew) || (altOneMonthPurchase != null && altOneMonthAutoRenew) || (altSixMonthPurchase != null && altSixMonthAutoRenew) || (altYearPurchase != null && altYearAutoRenew)) {

                layPrices.setVisibility(View.GONE);
                layPricesFree.setVisibility(View.GONE);
                layPricesAluno.setVisibility(View.VISIBLE);

                actionButtonText.setText(getString(R.string.CHANGE_PLAN));
                DebugLog.log(StringDecoder.decode(-1129041077284430L), StringDecoder.decode(-1129084026957390L));

                migrateWarningText.setVisibility(View.VISIBLE);

                signupButton.setVisibility(View.VISIBLE);
                signupButton.setClickable(true);

            } else {

                // A renewing student plan is shown as activated, and signup is hidden so it cannot
                // be bought again.
                if (freeAutoRenew) {

                    layPrices.setVisibility(View.GONE);
                    layPricesFree.setVisibility(View.GONE);
                    layPricesAluno.setVisibility(View.VISIBLE);

                    signupButton.setVisibility(View.INVISIBLE);
                    signupButton.setClickable(false);

                    isAlunoText.setText(getString(R.string.ACTIVATED));

                } else {

                    skipText.setVisibility(View.GONE);
                    skipText.setClickable(false);

                    layPricesAluno.setAlpha(0.0f);
                    layPricesAluno.setVisibility(View.VISIBLE);
                    layPricesAluno.animate().withLayer().alpha(1.0f).setDuration(150).start();

                    actionButtonText.setText(getString(R.string.REACTIVATE_PLAN));

                    emailLayout.setVisibility(View.GONE);

                    // A lapsed student plan sets the student plan code, so the button reactivates
                    // it.
                    currentPlanCode = StringDecoder.decode(-1129092616891982L);

                }

            }

        } else {

            if (oneMonthPurchase != null) {

                DebugLog.log(logTag, oneMonthPurchase + StringDecoder.decode(-1129135566564942L));
                layPrices.setVisibility(View.VISIBLE);

                // A renewing plan's row is dimmed to 0.6 and made unclickable, so it cannot be
                // selected again.
                if (oneMonthAutoRenew) {

                    card1MoOn.setVisibility(View.VISIBLE);

                    actionButtonText.setText(getString(R.string.CHANGE_PLAN));

                    migrateWarningText.setVisibility(View.VISIBLE);
                    lay1Mo.setAlpha(0.6f);
                    lay1Mo.setClickable(false);

                }

                currentPlanCode = StringDecoder.decode(-1129264415583822L);

            }

            if (altOneMonthPurchase != null) {

                DebugLog.log(logTag, altOneMonthPurchase + StringDecoder.decode(-1129324545125966L));
                layPrices.setVisibility(View.VISIBLE);

                if (altOneMonthAutoRenew) {

                    card1MoOn.setVisibility(View.VISIBLE);

                    actionButtonText.setText(getString(R.string.CHANGE_PLAN));

                    migrateWarningText.setVisibility(View.VISIBLE);
                    lay1Mo.setAlpha(0.6f);
                    lay1Mo.setClickable(false);

                }

                currentPlanCode = StringDecoder.decode(-1129453394144846L);

            }

            if (sixMonthPurchase != null) {

                DebugLog.log(logTag, sixMonthPurchase + StringDecoder.decode(-1129569358261838L));
                layPrices.setVisibility(View.VISIBLE);

                if (sixMonthAutoRenew) {

                    card6MoOn.setVisibility(View.VISIBLE);

                    actionButtonText.setText(getString(R.string.CHANGE_PLAN));

                    migrateWarningText.setVisibility(View.VISIBLE);
                    lay6Mo.setAlpha(0.6f);
                    lay6Mo.setClickable(false);

                }

                currentPlanCode = StringDecoder.decode(-1129698207280718L);

            }

            if (altSixMonthPurchase != null) {

                DebugLog.log(logTag, altSixMonthPurchase + StringDecoder.decode(-1129758336822862L));
                layPrices.setVisibility(View.VISIBLE);

                if (altSixMonthAutoRenew) {

                    card6MoOn.setVisibility(View.VISIBLE);

                    actionButtonText.setText(getString(R.string.CHANGE_PLAN));

                    migrateWarningText.setVisibility(View.VISIBLE);
                    lay6Mo.setAlpha(0.6f);
                    lay6Mo.setClickable(false);

                }

                currentPlanCode = StringDecoder.decode(-1129887185841742L);

            }

            // A twelve-month purchase moves the selection to the six-month card (selectedPlan 1).
            // Example: for a lapsed year plan, the label reads REACTIVATE_PLAN and the
            // twelve-month row stays clickable; tapping it first reselects it and resets the plan
            // code.
            if (yearPurchase != null) {

                DebugLog.log(logTag, yearPurchase + StringDecoder.decode(-1130003149958734L));
                layPrices.setVisibility(View.VISIBLE);

                if (yearAutoRenew) {

                    card12MoOn.setVisibility(View.VISIBLE);

                    actionButtonText.setText(getString(R.string.CHANGE_PLAN));
                    migrateWarningText.setVisibility(View.VISIBLE);

                    lay12Mo.setAlpha(0.6f);
                    lay12Mo.setClickable(false);

                } else {

                    actionButtonText.setText(getString(R.string.REACTIVATE_PLAN));

                    lay12Mo.setAlpha(1.0f);
                    lay12Mo.setClickable(true);

                }

                currentPlanCode = StringDecoder.decode(-1130131998977614L);

                selectedPlan = 1;
                lay12MoSelected.setVisibility(View.INVISIBLE);
                lay6MoSelected.setVisibility(View.VISIBLE);
                lay1MoSelected.setVisibility(View.INVISIBLE);
                card12Mo.setVisibility(View.INVISIBLE);
                card6Mo.setVisibility(View.VISIBLE);

                lay6MoSelected.setScaleX(1.08f);
                lay6MoSelected.setScaleY(1.05f);

            }

            if (altYearPurchase != null) {

                DebugLog.log(logTag, altYearPurchase + StringDecoder.decode(-1130192128519758L));
                layPrices.setVisibility(View.VISIBLE);

                if (altYearAutoRenew) {

                    card12MoOn.setVisibility(View.VISIBLE);

                    actionButtonText.setText(getString(R.string.CHANGE_PLAN));
                    migrateWarningText.setVisibility(View.VISIBLE);

                    lay12Mo.setAlpha(0.6f);
                    lay12Mo.setClickable(false);

                } else {

                    actionButtonText.setText(getString(R.string.REACTIVATE_PLAN));

                    lay12Mo.setAlpha(1.0f);
                    lay12Mo.setClickable(true);

                }

                currentPlanCode = StringDecoder.decode(-1130320977538638L);

                selectedPlan = 1;
                lay12MoSelected.setVisibility(View.INVISIBLE);
                lay6MoSelected.setVisibility(View.VISIBLE);
                lay1MoSelected.setVisibility(View.INVISIBLE);
                card12Mo.setVisibility(View.INVISIBLE);
                card6Mo.setVisibility(View.VISIBLE);

                lay6MoSelected.setScaleX(1.08f);
                lay6MoSelected.setScaleY(1.05f);

            }

            // No regular purchase: the default twelve-month code for the current SKU set is used
            // and the price panel fades in over 150 ms.
            if (oneMonthPurchase == null && sixMonthPurchase == null && yearPurchase == null && altOneMonthPurchase == null && altSixMonthPurchase == null && altYearPurchase == null) {

                if (useAlternateSkus) {

                    currentPlanCode = StringDecoder.decode(-1130432646688334L);

                } else {

                    currentPlanCode = StringDecoder.decode(-1130548610805326L);

                }

                layPrices.setAlpha(0.0f);
                layPrices.setVisibility(View.VISIBLE);
                layPrices.animate().withLayer().alpha(1.0f).setDuration(150).start();

            }

        }

    }

    /**
     * Static accessor so the inner task and listener read currentPage through the activity
     * instance.
     */
    static int getCurrentPage(SubscribeActivity activity) {

        return activity.currentPage;

    }

    /**
     * Gives PageAdvanceTask's reset methods the pager of the given activity.
     */
    static ViewPager getPager(SubscribeActivity activity) {

        return activity.slidePager;

    }

    /**
     * Called from onPageSelected to record the settled slide index.
     */
    static void setCurrentPage(SubscribeActivity activity, int page) {

        activity.currentPage = page;

    }

    /**
     * Kept so onDestroy can unregister it.
     */
    IabBroadcastReceiver bReceiver;

    TextView alunoDescr;

    /**
     * A CardView used as a button; updateSubscriptionState and receivedBroadcast hide it and make
     * it unclickable when tagA is set.
     */
    CardView signupButton;

    TextView price12Mo;
    TextView price12MoBlue;

    TextView priceSixMonth;
    TextView priceSixMonthBlue;

    TextView saveAnnualPercent;
    TextView saveAnnualPercentGreen;
    TextView saveSemestralPercentGreen;

    TextView saveSemestralPercent;
    LinearLayout lay12Mo;
    LinearLayout lay6Mo;
    LinearLayout lay1Mo;

    /**
     * Free-plan panel, shown instead of prices when tagA is set.
     */
    FrameLayout layPricesFree;
    FrameLayout layPrices;

    /**
     * Student price panel; tapping it forwards to the signup button.
     */
    FrameLayout layPricesAluno;

    /**
     * Two-tap selection for the six-month plan, with the same structure as the twelve-month
     * handler but selectedPlan 1 and scale 1.08/1.05. The label rule leaves out six-month plans
     * from the change check and tests them for reactivation.
     */
    private void onSixMonthClicked(View v) {

        if (useAlternateSkus) {

            currentPlanCode = StringDecoder.decode(-1148686257696334L);

        } else {

            currentPlanCode = StringDecoder.decode(-1148797926846030L);

        }

        // A second tap while six-month is selected opens the purchase flow with the code set just
        // above.
        if (selectedPlan == 1) {

            openPurchaseFlow();

        } else {

            selectedPlan = 1;

            lay12MoSelected.setVisibility(View.INVISIBLE);
            lay6MoSelected.setVisibility(View.VISIBLE);
            lay1MoSelected.setVisibility(View.INVISIBLE);
            card12Mo.setVisibility(View.INVISIBLE);

            DebugLog.log(StringDecoder.decode(-1148858056388174L), String.valueOf(System.currentTimeMillis()));

            card6Mo.setScaleX(0.0f);
            card6Mo.setVisibility(View.VISIBLE);
            card6Mo.animate()
                    .withLayer()
                    .scaleX(1.0f)
                    .setInterpolator(new OvershootInterpolator(1.0f))
                    .setStartDelay(0)
                    .setDuration(180)
                    .start();

            lay6MoSelected.setScaleX(1.08f);
            lay6MoSelected.setScaleY(1.05f);

            // Example: an auto-renewing one-month purchase makes this tap show CHANGE_PLAN; a
            // lapsed six-month purchase alone shows REACTIVATE_PLAN.
            if ((oneMonthPurchase != null && oneMonthAutoRenew) || (yearPurchase != null && yearAutoRenew) || (altOneMonthPurchase != null && altOneMonthAutoRenew) || (altYearPurchase != null && altYearAutoRenew)) {

                actionButtonText.setText(getString(R.string.CHANGE_PLAN));

            } else {

                if ((sixMonthPurchase != null && !sixMonthAutoRenew) || (altSixMonthPurchase != null && !altSixMonthAutoRenew)) {

                    actionButtonText.setText(getString(R.string.REACTIVATE_PLAN));

                } else {

                    actionButtonText.setText(getString(R.string.subscribe_old_screen));

                }

            }

        }

    }

    /**
     * Two-tap selection for the one-month plan with selectedPlan 2. Both larger cards are hidden
     * and no card animation plays. The label logic mirrors the other handlers with one-month as
     * the own plan.
     */
    private void onOneMonthClicked(View v) {

        if (useAlternateSkus) {

            currentPlanCode = StringDecoder.decode(-1148514459004494L);

        } else {

            currentPlanCode = StringDecoder.decode(-1148626128154190L);

        }

        // A second tap opens the purchase flow for the one-month code chosen above.
        if (selectedPlan == 2) {

            openPurchaseFlow();

        } else {

            selectedPlan = 2;

            lay12MoSelected.setVisibility(View.INVISIBLE);
            lay6MoSelected.setVisibility(View.INVISIBLE);
            lay1MoSelected.setVisibility(View.VISIBLE);
            card12Mo.setVisibility(View.INVISIBLE);
            card6Mo.setVisibility(View.INVISIBLE);

            lay1MoSelected.setScaleX(1.07f);
            lay1MoSelected.setScaleY(1.04f);

            if ((sixMonthPurchase != null && sixMonthAutoRenew) || (yearPurchase != null && yearAutoRenew) || (altSixMonthPurchase != null && altSixMonthAutoRenew) || (altYearPurchase != null && altYearAutoRenew)) {

                actionButtonText.setText(getString(R.string.CHANGE_PLAN));

            } else {

                if ((oneMonthPurchase != null && !oneMonthAutoRenew) || (altOneMonthPurchase != null && !altOneMonthAutoRenew)) {

                    actionButtonText.setText(getString(R.string.REACTIVATE_PLAN));

                } else {

                    actionButtonText.setText(getString(R.string.subscribe_old_screen));

                }

            }

        }

    }

    /**
     * Ignores taps while the spinner is visible. A pending consume re-runs verification with
     * consume true. While the skip link is visible, the tap submits the email or, in email-input
     * mode, acts on tokenA. Otherwise it opens the purchase flow for currentPlanCode.
     */
    private void onSubscribeClicked(View v) {

        if (loadingBar.getVisibility() == View.VISIBLE) {

            return;

        }

        if (consumeEmailPending) {

            DebugLog.log(StringDecoder.decode(-1147758544760398L), StringDecoder.decode(-1147784314564174L));
            verifyAlunoEmail(alunoEmail, true, MasterApplication.deviceId);
            return;

        }

        if (skipText.getVisibility() == View.VISIBLE) {

            if (!useEmailInput) {

                // The email is trimmed and lowercased before storing and sending; a value equal to
                // the decoded constant is not submitted.
                String email = (((EditText) findViewById(R.id.editEmail)).getText().toString()).trim().toLowerCase();

                if (!email.equals(StringDecoder.decode(-1147861623975502L))) {

                    MainActivity.typedEmail = email;
                    MainActivity.studentEmail = email;

                    submitEmail(email);

                }

            } else {

                // tokenA selects what a tap does: some values only set currentPlanCode without
                // purchasing, one value submits the email, and an unmatched value is overwritten
                // with a decoded constant before the plan code is chosen.
                String configStatus = MasterApplication.tokenA;

                if (configStatus.equals(StringDecoder.decode(-1147865918942798L))) {

                    if (useAlternateSkus) {

                        currentPlanCode = StringDecoder.decode(-1148042012601934L);

                    } else {

                        currentPlanCode = StringDecoder.decode(-1148153681751630L);

                    }

                } else if (configStatus.equals(StringDecoder.decode(-1147904573648462L))) {

                    currentPlanCode = StringDecoder.decode(-1148213811293774L);

                } else if (configStatus.equals(StringDecoder.decode(-1147947523321422L))) {

                    currentPlanCode = StringDecoder.decode(-1148256760966734L);

                } else if (configStatus.equals(StringDecoder.decode(-1147990472994382L))) {

                    // nothing to do for this state

                } else if (configStatus.equals(StringDecoder.decode(-1148037717634638L))) {

                    String email = (((EditText) findViewById(R.id.editEmail)).getText().toString()).trim().toLowerCase();

                    if (!email.equals(StringDecoder.decode(-1148299710639694L))) {

                        MainActivity.typedEmail = email;

                        submitEmail(email);

                    }

                } else {

                    MasterApplication.tokenA = StringDecoder.decode(-1148304005606990L);

                    if (useAlternateSkus) {

                        currentPlanCode = StringDecoder.decode(-1148342660312654L);

                    } else {

                        currentPlanCode = StringDecoder.decode(-1148454329462350L);

                    }

                }

            }

        } else {

            // Outside the email step, the button always starts a purchase for the selected plan
            // code.
            openPurchaseFlow();

        }

    }

    /**
     * Handles a purchase broadcast. A decoded extra short-circuits into an event report. Otherwise
     * tagA is checked, the details extra is parsed by Jackson into PurchaseV4 and filed by product
     * id without clearing the other fields, and state is derived as in updateSubscriptionState.
     * When any purchase exists, handlePurchase runs and a success event is reported.
     */
    @Override
    public void receivedBroadcast(Intent intent) {

        JSONObject usefulInfoJSON = new JSONObject();

        // This extra marks a broadcast that only needs reporting; no purchase state is touched.
        if (intent.hasExtra(StringDecoder.decode(-1132240827919950L))) {

            try {

                usefulInfoJSON.put(StringDecoder.decode(-1132322432298574L), StringDecoder.decode(-1132343907135054L));
                AppHelper.getInstance().reportEvent(this, usefulInfoJSON);

            } catch (Exception e) {

                e.printStackTrace();

            }

            return;

        }

        // JSON of the purchase, also attached to every event reported below.
        String details = intent.getStringExtra(StringDecoder.decode(-1132425511513678L));

        if (MasterApplication.prefs == null) {

            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1132511410859598L), Context.MODE_PRIVATE);

        }

        alreadySubscribed = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);

        // Free users get the free layout and the premium badge, and the broadcast's purchase is
        // not processed.
        if (alreadySubscribed) {

            DebugLog.log(StringDecoder.decode(-1132605900140110L), StringDecoder.decode(-1132631669943886L));

            layPricesFree.setVisibility(View.VISIBLE);
            layPricesAluno.setVisibility(View.GONE);
            layPrices.setVisibility(View.GONE);
            skipText.setVisibility(View.INVISIBLE);
            skipText.setClickable(false);

            signupButton.setVisibility(View.INVISIBLE);
            signupButton.setClickable(false);

            emailField.setVisibility(View.GONE);

            if (MasterApplication.autoStartEnabled) {

                ImageView badge = MainActivity.premiumIcon;

                if (badge != null) {

                    badge.setVisibility(View.VISIBLE);

                }

            }

            return;

        }

        try {

            usefulInfoJSON.put(StringDecoder.decode(-1132734749158990L), StringDecoder.decode(-1132756223995470L));
            usefulInfoJSON.put(StringDecoder.decode(-1132842123341390L), details);

        } catch (Exception er) {

            er.printStackTrace();

        }

        ObjectMapper objectMapper = new ObjectMapper();
        PurchaseV4 purchaseData;

        try {

            // Any exception from parsing, including bad JSON, is reported as an event and ends the
            // method with the purchase fields unchanged.
            purchaseData = objectMapper.readValue(details, PurchaseV4.class);

        } catch (Exception e) {

            try {

                usefulInfoJSON.put(StringDecoder.decode(-1132876483079758L), StringDecoder.decode(-1132910842818126L));
                AppHelper.getInstance().reportEvent(this, usefulInfoJSON);

            } catch (Exception er) {

                er.printStackTrace();

            }

            DebugLog.log(StringDecoder.decode(-1133078346542670L), StringDecoder.decode(-1133129886150222L));

            e.printStackTrace();
            return;

        }

        // A null result is reported separately and also stops processing.
        if (purchaseData == null) {

            try {

                usefulInfoJSON.put(StringDecoder.decode(-1133297389874766L), StringDecoder.decode(-1133331749613134L));
                AppHelper.getInstance().reportEvent(this, usefulInfoJSON);

            } catch (Exception er) {

                er.printStackTrace();

            }

            return;

        }

        DebugLog.log(StringDecoder.decode(-1133404764057166L), StringDecoder.decode(-1133421943926350L));
        DebugLog.log(StringDecoder.decode(-1133567972814414L), StringDecoder.decode(-1133619512421966L) + purchaseData.getProductId());

        // An unmatched product id changes no field. Example: if another purchase field is already
        // set, hasActivePurchase is still true and handlePurchase is called, but it does nothing
        // for an unknown id.
        if (purchaseData.getProductId().equals(StringDecoder.decode(-1133739771506254L))) {

            oneMonthPurchase = purchaseData;

        } else if (purchaseData.getProductId().equals(StringDecoder.decode(-1133799901048398L))) {

            sixMonthPurchase = purchaseData;

        } else if (purchaseData.getProductId().equals(StringDecoder.decode(-1133860030590542L))) {

            yearPurchase = purchaseData;

        } else if (purchaseData.getProductId().equals(StringDecoder.decode(-1133920160132686L))) {

            alunoPurchase = purchaseData;

        } else if (purchaseData.getProductId().equals(StringDecoder.decode(-1133963109805646L))) {

            altOneMonthPurchase = purchaseData;

        } else if (purchaseData.getProductId().equals(StringDecoder.decode(-1134074778955342L))) {

            altSixMonthPurchase = purchaseData;

        } else if (purchaseData.getProductId().equals(StringDecoder.decode(-1134186448105038L))) {

            altYearPurchase = purchaseData;

        }

        // Same order-id steps as updateSubscriptionState, except this chain stops after year; the
        // fuller chain at 3457 then replaces the result.
        if (oneMonthPurchase != null) {

            Log.d(StringDecoder.decode(-1134302412222030L), StringDecoder.decode(-1134349656862286L) + oneMonthPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1134414081371726L), StringDecoder.decode(-1134461326011982L) + oneMonthPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1134530045488718L), StringDecoder.decode(-1134577290128974L) + oneMonthPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1134641714638414L), StringDecoder.decode(-1134688959278670L) + oneMonthPurchase.getOrderId());

            currentOrderId = oneMonthPurchase.getOrderId();

        }

        if (sixMonthPurchase != null) {

            Log.d(StringDecoder.decode(-1134731908951630L), StringDecoder.decode(-1134779153591886L) + sixMonthPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1134843578101326L), StringDecoder.decode(-1134890822741582L) + sixMonthPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1134959542218318L), StringDecoder.decode(-1135006786858574L) + sixMonthPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1135071211368014L), StringDecoder.decode(-1135118456008270L) + sixMonthPurchase.getOrderId());

            currentOrderId = sixMonthPurchase.getOrderId();

        } else if (yearPurchase != null) {

            Log.d(StringDecoder.decode(-1135161405681230L), StringDecoder.decode(-1135208650321486L) + yearPurchase.getPurchaseTime());
            Log.d(StringDecoder.decode(-1135273074830926L), StringDecoder.decode(-1135320319471182L) + yearPurchase.getPurchaseState());
            Log.d(StringDecoder.decode(-1135389038947918L), StringDecoder.decode(-1135436283588174L) + yearPurchase.getAutoRenewing());
            Log.d(StringDecoder.decode(-1135500708097614L), StringDecoder.decode(-1135547952737870L) + yearPurchase.getOrderId());

            currentOrderId = yearPurchase.getOrderId();

        } else {

            Log.d(StringDecoder.decode(-1135590902410830L), StringDecoder.decode(-1135638147051086L));

        }

        // Same product precedence as updateSubscriptionState: only the first non-null purchase
        // sets currentProductId and its auto-renew flag.
        if (oneMonthPurchase != null) {

            currentProductId = StringDecoder.decode(-1135693981625934L);
            oneMonthAutoRenew = oneMonthPurchase.getAutoRenewing();

            DebugLog.log(logTag, oneMonthPurchase + StringDecoder.decode(-1135754111168078L) + oneMonthAutoRenew);

        } else if (sixMonthPurchase != null) {

            currentProductId = StringDecoder.decode(-1135904435023438L);
            sixMonthAutoRenew = sixMonthPurchase.getAutoRenewing();

            DebugLog.log(logTag, StringDecoder.decode(-1135964564565582L) + sixMonthAutoRenew);

            try {

                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else if (yearPurchase != null) {

            currentProductId = StringDecoder.decode(-1136170722995790L);
            yearAutoRenew = yearPurchase.getAutoRenewing();

            DebugLog.log(logTag, StringDecoder.decode(-1136230852537934L) + yearAutoRenew);

            try {

                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else if (alunoPurchase != null) {

            currentProductId = StringDecoder.decode(-1136437010968142L);
            freeAutoRenew = alunoPurchase.getAutoRenewing();

            DebugLog.log(logTag, alunoPurchase + StringDecoder.decode(-1136479960641102L));

        } else if (altOneMonthPurchase != null) {

            currentProductId = StringDecoder.decode(-1136617399594574L);
            altOneMonthAutoRenew = altOneMonthPurchase.getAutoRenewing();

            DebugLog.log(logTag, StringDecoder.decode(-1136729068744270L) + altOneMonthAutoRenew);

            try {

                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else if (altSixMonthPurchase != null) {

            currentProductId = StringDecoder.decode(-1136986766782030L);
            altSixMonthAutoRenew = altSixMonthPurchase.getAutoRenewing();

            DebugLog.log(logTag, StringDecoder.decode(-1137098435931726L) + altSixMonthAutoRenew);

            try {

                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else if (altYearPurchase != null) {

            currentProductId = StringDecoder.decode(-1137356133969486L);
            altYearAutoRenew = altYearPurchase.getAutoRenewing();

            DebugLog.log(logTag, StringDecoder.decode(-1137472098086478L) + altYearAutoRenew);

            try {

                blaBlaBlaText.setTextColor(getResources().getColor(R.color.graysubs));

            } catch (Exception e) {
            }

        } else {

            // No purchase: all auto-renew flags reset, and the product id takes its decoded
            // default.
            currentProductId = StringDecoder.decode(-1137734091091534L);

            oneMonthAutoRenew = false;
            sixMonthAutoRenew = false;
            yearAutoRenew = false;
            freeAutoRenew = false;

            altOneMonthAutoRenew = false;
            altSixMonthAutoRenew = false;
            altYearAutoRenew = false;

            DebugLog.log(logTag, StringDecoder.decode(-1137738386058830L));

        }

        hasActivePurchase = oneMonthPurchase != null
                || sixMonthPurchase != null
                || yearPurchase != null
                || alunoPurchase != null
                || altOneMonthPurchase != null
                || altSixMonthPurchase != null
                || altYearPurchase != null;

        // Full order-id precedence: student, one, six, year, altOne, altSix, altYear.
        if (alunoPurchase != null) {

            currentOrderId = alunoPurchase.getOrderId();

        } else if (oneMonthPurchase != null) {

            currentOrderId = oneMonthPurchase.getOrderId();

        } else if (sixMonthPurchase != null) {

            currentOrderId = sixMonthPurchase.getOrderId();

        } else if (yearPurchase != null) {

            currentOrderId = yearPurchase.getOrderId();

        } else if (altOneMonthPurchase != null) {

            currentOrderId = altOneMonthPurchase.getOrderId();

        } else if (altSixMonthPurchase != null) {

            currentOrderId = altSixMonthPurchase.getOrderId();

        } else if (altYearPurchase != null) {

            currentOrderId = altYearPurchase.getOrderId();

        }

        DebugLog.log(logTag, StringDecoder.decode(-1137944544489038L) + StringDecoder.decode(hasActivePurchase ? -1137970314292814L : -1137987494161998L) + StringDecoder.decode(-1138047623704142L));

        // Clears premium in memory and in tokenB before the topic updates below.
        if (!hasActivePurchase) {

            MasterApplication.flagD1 = false;
            MainActivity.isPremium = false;

            MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, false).apply();

        }

        FirebaseMessaging fcm = FirebaseMessaging.getInstance();

        AppHelper h = AppHelper.getInstance();

        // Marks premium, switches topics, then calls handlePurchase, which finishes the activity;
        // the success event is reported after that call returns.
        if (hasActivePurchase) {

            MasterApplication.flagD1 = true;
            MainActivity.isPremium = true;

            MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, true).apply();

            h.updateTopicSubscription(fcm, true, StringDecoder.decode(-1138167882788430L), this);
            h.updateTopicSubscription(fcm, true, StringDecoder.decode(-1138185062657614L), this);
            h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1138232307297870L), this);
            h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1138262372068942L), this);

            handlePurchase(purchaseData);

            try {

                usefulInfoJSON.put(StringDecoder.decode(-1138296731807310L), StringDecoder.decode(-1138331091545678L));
                AppHelper.getInstance().reportEvent(this, usefulInfoJSON);

            } catch (Exception e) {

                e.printStackTrace();

            }

        } else {

            // On losing premium, the decoded preference flag is cleared, the decoded topic is left
            // and premium flags are reset, matching updateSubscriptionState.
            if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-1138412695924302L), false)) {

                MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-1138567314746958L), false).apply();

                MasterApplication.prefs.getString(StringDecoder.decode(-1138721933569614L), StringDecoder.decode(-1138880847359566L));

            }

            h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1138983926574670L), this);

            MasterApplication.flagD1 = false;
            MainActivity.isPremium = false;

            MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, false).apply();

            // Same campaign rule as updateSubscriptionState: at least 13 sessions and none of the
            // four exclusion flags set.
            if (MainActivity.sessionCount >= 13 && !MasterApplication.flagF1 && !MainActivity.campaignExcluded && !MasterApplication.flagC1 && !MasterApplication.flagE1) {

                h.updateTopicSubscription(fcm, true, StringDecoder.decode(-1139031171214926L), this);
                h.updateTopicSubscription(fcm, false, StringDecoder.decode(-1139065530953294L), this);

            }

        }

    }

}
