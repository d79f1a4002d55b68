package com.galroren.rebu.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.SubscribeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.SafetyEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SmsSetupActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        SafetyEndpoints.smsNumbers.clear();
        SafetyEndpoints.testSms.clear();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MasterApplication.prefs = app.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static SmsSetupActivity openFromMain(MainActivity main) {
        main.findViewById(R.id.btAlertSms).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SmsSetupActivity.class, next).setup().get();
    }

    @Test
    public void savingTheNumberNeedsThePaidPlan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmsSetupActivity activity = openFromMain(main);
        ((EditText) activity.findViewById(R.id.etPhonenumber)).setText("11987654321");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, BackendServer.receivedOn("safety/saveNumber").size());
    }

    @Test
    public void aPaidUserSavesAndRemovesTheNumber() throws Exception {
        // The flag the purchase flow stores.
        MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmsSetupActivity activity = openFromMain(main);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPremiumFunc).getVisibility());

        ((EditText) activity.findViewById(R.id.etPhonenumber)).setText("11987654321");
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> activity.findViewById(R.id.llRemoveNum).getVisibility() == View.VISIBLE);
        assertEquals("11987654321", SafetyEndpoints.smsNumbers.get("device-1"));
        assertEquals("11987654321", MasterApplication.prefs.getString("alertSmsNum", ""));
        assertEquals("Número salvo com sucesso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> activity.findViewById(R.id.llSaveNum).getVisibility() == View.VISIBLE);
        assertTrue(SafetyEndpoints.smsNumbers.isEmpty());
        assertEquals("", ((EditText) activity.findViewById(R.id.etPhonenumber)).getText().toString());
        assertEquals("", MasterApplication.prefs.getString("alertSmsNum", "x"));
    }

    @Test
    public void theTestSmsIsSentAndThenWaitsItsCooldown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmsSetupActivity activity = openFromMain(main);
        activity.findViewById(R.id.btnTestSms).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvAddPhoneNumberTest).getVisibility());
        ((EditText) activity.findViewById(R.id.etPhonenumberTest)).setText("(11) 98765-4321");
        activity.findViewById(R.id.btSmsTest).performClick();
        waitFor(() -> SafetyEndpoints.testSms.size() == 1);
        assertEquals("+5511987654321", SafetyEndpoints.testSms.get(0).getString("phonenumber"));
        waitFor(() -> MasterApplication.prefs.getLong("LastSmsTestSent", 0) > 0);
        assertEquals("Alerta teste enviado para \n+5511987654321", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnTestSms).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aguarde 24"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("segundos para testar novamente"));
    }

    @Test
    public void numbersThatAreNoMobileWithAreaCodeAreRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmsSetupActivity activity = openFromMain(main);
        activity.findViewById(R.id.btnTestSms).performClick();
        EditText number = activity.findViewById(R.id.etPhonenumberTest);
        String[][] cases = {{"98765-4321", "Insira um número de celular com o DDD"},
                {"1198765432", "Insira um número válido de celular com o DDD"},
                {"11887654321", "Insira um número válido de celular"}};
        for (String[] c : cases) {
            number.setText(c[0]);
            activity.findViewById(R.id.btSmsTest).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, BackendServer.receivedOn("safety/smsTest").size());
    }
}
