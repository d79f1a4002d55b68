package com.galroren.rebu.referral;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.ReferralEndpoints;

/** Shared steps of the referral tests: a clean backend, this device's id, the way in from the main screen. */
class ReferralTestSupport {
    static final String DEVICE = "device-42";

    static void reset() {
        BackendServer.start();
        ReferralEndpoints.drivers.clear();
        ReferralEndpoints.referred.clear();
        ReferralEndpoints.payments.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** This device as a driver who opted in earlier with a CPF key. */
    static void optedIn() throws Exception {
        ReferralEndpoints.drivers.put(DEVICE, new JSONObject().put("pix", "52998224725").put("type", "cpf")
                .put("code", "rABC").put("transferred", false));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The referral screen, opened with the main screen's button. */
    static ReferralActivity openReferral() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btReferral).performClick();
        return Robolectric.buildActivity(ReferralActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Picks an entry of the referral screen's options menu and gives the screen it starts. */
    static Intent pickOption(ReferralActivity referral, int item) {
        referral.findViewById(R.id.ivMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem entry = popup.getMenu().findItem(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(entry);
        return shadowOf(referral).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
