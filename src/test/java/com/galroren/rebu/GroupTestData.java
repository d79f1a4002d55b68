package com.galroren.rebu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

/** What the group screens' tests share: a group's document, the chat it is reached from, and extras moved to the keys the next screen reads. */
public class GroupTestData {

    public static Map<String, Object> member(String id, String name) {
        Map<String, Object> member = new HashMap<>();
        member.put("userID", id);
        member.put("name", name);
        member.put("member_since", new Date(1700000000000L));
        return member;
    }

    /** A group whose first member is its admin. */
    @SafeVarargs
    public static Map<String, Object> group(String id, String name, Map<String, Object>... members) {
        Map<String, Object> all = new HashMap<>();
        for (Map<String, Object> member : members) all.put((String) member.get("userID"), member);
        Map<String, Object> group = new HashMap<>();
        group.put("group_id", id);
        group.put("name", name);
        group.put("creation", new Date(1700000000000L));
        group.put("members", all);
        group.put("admins", new HashMap<>(Map.of((String) members[0].get("userID"), members[0])));
        return group;
    }

    /** Stores the document in each collection, named as the screens name them (the literal names, and the hidden ones of each call site). */
    public static void store(String id, Map<String, Object> document, Object... collections) throws Exception {
        for (Object collection : collections) {
            String name = collection instanceof Long ? StringDecoder.decode((Long) collection) : (String) collection;
            Tasks.await(FirebaseFirestore.getInstance().collection(name).document(id).set(document));
        }
    }

    public static DocumentSnapshot stored(String collection, String id) throws Exception {
        return Tasks.await(FirebaseFirestore.getInstance().collection(collection).document(id).get());
    }

    /** Lets the store's callbacks and the posted work run. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The group's chat as the group screens open it. */
    public static SocialChatActivity openChat(String groupId, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.galroren.rebu", SocialChatActivity.class.getName());
        intent.putExtra(StringDecoder.decode(-369845478174286L), groupId);
        intent.putExtra(StringDecoder.decode(-369978622160462L), name);
        SocialChatActivity chat = Robolectric.buildActivity(SocialChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** The started intent with each extra put again under the key the started screen reads (the hidden keys differ per call site). */
    public static Intent rekey(Intent started, long[] from, long[] to) {
        Intent intent = new Intent(started);
        for (int i = 0; i < from.length; i++) {
            Object value = started.getExtras().get(StringDecoder.decode(from[i]));
            if (value instanceof Boolean) intent.putExtra(StringDecoder.decode(to[i]), (Boolean) value);
            else intent.putExtra(StringDecoder.decode(to[i]), (String) value);
        }
        return intent;
    }

    // The chat's extras (id, id, name, admin, alert) and the keys the info screen reads them under.
    static final long[] CHAT_KEYS = {-383189941562958L, -383189941562958L, -383245776137806L, -383426164764238L, -383481999339086L};
    static final long[] INFO_KEYS = {-673796018744910L, -673851853319758L, -673907687894606L, -674088076521038L, -674143911095886L};

    /** The group g1 with the admin me1 and the members u2 and u3, where the chat, the info screen and the member rows read it. */
    public static void storeNightDrivers(Map<String, Object> extra) throws Exception {
        Map<String, Object> group = group("g1", "Night drivers", member("me1", "Ana"), member("u2", "Bia"), member("u3", "Caio"));
        group.put("last_message", "Grupo criado");
        group.putAll(extra);
        store("g1", group, -372392393780814L, -674212630572622L, -674397314166350L, -673714414366286L, "social_groups_info");
    }

    /** The chat's menu, its "group data" entry, and the info screen it starts. */
    public static SocialGroupInfoActivity openInfoFromChat() throws Exception {
        SocialChatActivity chat = openChat("g1", "Night drivers");
        chat.findViewById(R.id.ivMoreGroup).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.group_data));
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(SocialGroupInfoActivity.class.getName(), started.getComponent().getClassName());
        SocialGroupInfoActivity info = Robolectric.buildActivity(SocialGroupInfoActivity.class, rekey(started, CHAT_KEYS, INFO_KEYS)).setup().get();
        ServiceTestSupport.waitFor(() -> ((RecyclerView) info.findViewById(R.id.rvMembers)).getChildCount() == 3);
        return info;
    }
}
