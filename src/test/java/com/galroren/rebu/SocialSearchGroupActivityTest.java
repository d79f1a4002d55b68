package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.GroupsBackend;
import strings.StringDecoder;

/** The group search: typed text is searched on the backend, nearby matching groups are listed, and a row opens the group's info. */
@RunWith(RobolectricTestRunner.class)
public class SocialSearchGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        GroupsBackend.groups.clear();
        MasterApplication.maxSpeed = -23.55;
        MasterApplication.totalDistance = -46.63;
        addGroup("g1", "Drivers Paulista", -23.56, -46.65);
        addGroup("g2", "Motoristas Centro", -23.54, -46.63);
        addGroup("g3", "Drivers Rio", -22.90, -43.17);
    }

    static void addGroup(String id, String name, double lat, double lon) throws Exception {
        GroupsBackend.groups.add(new JSONObject().put("id", id).put("name", name).put("lat", lat).put("lon", lon)
                .put("pic", "").put("creation", 1700000000000L).put("members", 3));
    }

    private SocialSearchGroupActivity openFromMainScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnSearchGroups).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SocialSearchGroupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SocialSearchGroupActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheNearbyGroupsWhoseNameMatchesAndOpensTheirInfo() throws Exception {
        SocialSearchGroupActivity activity = openFromMainScreen();
        RecyclerView list = activity.findViewById(R.id.rvGroupsFound);
        ((EditText) activity.findViewById(R.id.etSearchGroup)).setText("drivers");
        ServiceTestSupport.waitFor(() -> list.getChildCount() == 1);

        View row = list.getChildAt(0);
        assertEquals(1, list.getChildCount());
        assertEquals("Drivers Paulista", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(activity.getString(R.string.members_c) + " 3", ((TextView) row.findViewById(R.id.tvMembersCount)).getText().toString());
        JSONObject sent = new JSONObject(new String(android.util.Base64.decode(
                BackendServer.receivedOn("searchSocialGroups").get(1).body.substring(StringDecoder.decode(-1118234939567694L).length()), android.util.Base64.URL_SAFE)));
        assertEquals("drivers", sent.getString(StringDecoder.decode(-1118106090548814L)));

        row.findViewById(R.id.llGroup).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialSearchGroupInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("g1", info.getStringExtra("groupID"));
    }

    @Test
    public void showsNoneFoundWhenNoGroupMatches() throws Exception {
        SocialSearchGroupActivity activity = openFromMainScreen();
        ((EditText) activity.findViewById(R.id.etSearchGroup)).setText("taxis");
        ServiceTestSupport.waitFor(() -> BackendServer.receivedOn("searchSocialGroups").size() == 2
                && activity.findViewById(R.id.pbSearching).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoneFound).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvGroupsFound)).getChildCount());
        assertTrue(BackendServer.receivedOn("searchSocialGroups").get(1).body.length() > 0);
    }
}
