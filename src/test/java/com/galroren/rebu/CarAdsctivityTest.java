package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galroren.rebu.utils.MainMenuActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.CarAdsEndpoints;

/** The car ads list, reached from the main menu's rent option. */
@RunWith(RobolectricTestRunner.class)
public class CarAdsctivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        CarAdsEndpoints.ads.clear();
        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.UserHasProfileV2", true).apply();
        MasterApplication.maxSpeed = -23.55;
        MasterApplication.totalDistance = -46.63;
    }

    /** An ad as the app posts it, by another device unless the device is this one's. */
    static JSONObject ad(String device, String title, double lat, double lon, String pic1, String pic2) throws Exception {
        return new JSONObject().put("webtag", device + "-" + title.toLowerCase()).put("androidID", device)
                .put("type", "Car for rent").put("title", title).put("odometer", "52000").put("addr", "Rua Augusta 100")
                .put("contact", "+55 11 98888-0000").put("descr", "Flex, air conditioning").put("pic1", pic1).put("pic2", pic2)
                .put("pic3", "").put("pic4", "").put("pic5", "").put("pic6", "").put("date", 1_700_000_000L)
                .put("value", "R$ 500 / week").put("username", "Ann").put("DriverLat", String.valueOf(lat))
                .put("DriverLon", String.valueOf(lon)).put("posted", System.currentTimeMillis());
    }

    /** Waits for the list's answer and the next frame; the titles of its rows, top first. */
    static List<String> rows(CarAdsctivity screen) throws InterruptedException {
        ServiceTestSupport.waitFor(() -> screen.ads != null && screen.findViewById(R.id.progressBarAds).getVisibility() != android.view.View.VISIBLE);
        Thread.sleep(300);
        ViewGroup list = screen.findViewById(R.id.listAds);
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAdEntryTitle)).getText().toString());
        }
        return titles;
    }

    /** The JSON that a request to the backend carried. */
    static JSONObject payload(BackendServer.Request request) throws Exception {
        return new JSONObject(new String(android.util.Base64.decode(request.params().get("json"), android.util.Base64.URL_SAFE)));
    }

    static CarAdsctivity openList() {
        return Robolectric.buildActivity(CarAdsctivity.class).setup().get();
    }

    // From the main menu's rent option: the ads within reach, nearest first; a far one is left out.
    @Test
    public void listsTheAdsNearTheUserNearestFirst() throws Exception {
        CarAdsEndpoints.ads.add(ad("9f8e7d6c5b4a3921", "Onix", -23.60, -46.63, "", ""));
        CarAdsEndpoints.ads.add(ad("1a2b3c4d5e6f7081", "Civic", -23.551, -46.631, "", ""));
        CarAdsEndpoints.ads.add(ad("5566778899aabbcc", "Gol", -22.90, -43.20, "", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainMenuButton).performClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.llRENT).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        CarAdsctivity screen = Robolectric.buildActivity(CarAdsctivity.class, next).setup().get();

        List<String> titles = rows(screen);
        assertEquals(List.of("Civic / R$ 500 / week", "Onix / R$ 500 / week"), titles);
        JSONObject asked = payload(BackendServer.receivedOn("carAds/list").get(0));
        assertEquals("-23.55", asked.getString("lat"));
    }

    // Posting needs a profile, and a device that posted today is told it may post one ad a day.
    @Test
    public void postingNeedsAProfileAndOneAdADay() throws Exception {
        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.UserHasProfileV2", false).apply();
        CarAdsctivity screen = openList();
        rows(screen);
        screen.findViewById(R.id.btAddAd).performClick();
        assertEquals(screen.getString(R.string.must_create_profile_ad), ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.receivedOn("carAds/canCreate").isEmpty());

        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.UserHasProfileV2", true).apply();
        CarAdsEndpoints.ads.add(ad(MasterApplication.deviceId, "Civic", -23.551, -46.631, "", ""));
        screen.findViewById(R.id.btAddAd).performClick();
        ServiceTestSupport.waitFor(() -> !screen.loading);
        assertEquals(screen.getString(R.string.only_1_ad_per_day), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
