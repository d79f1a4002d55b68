/*
 * Shows a group's pending join requests in a list and lets the viewer accept or reject each one.
 * Rows come from pendingUsers, which callers fill through addUser and clear, and each bind fills
 * in the name, avatar, optional entry message and request time, and wires both buttons to that
 * row's position. Accepting reads the group document named by
 * SocialPendingUsersActivity.currentGroupId and moves the member from pending_approvals into
 * members in one batch. On a successful commit it sends a push message to the member's token.
 * Rejecting only deletes the pending_approvals entry, and both paths create the Firestore instance
 * lazily on first use and share it afterwards.
 */
package app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.SocialPendingUsersActivity;

import app.data.ChatMessage;
import app.data.Group2;
import app.data.UserStatus;
import app.data.GroupMember;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import app.log.DebugLog;

public class PendingMembersAdapter extends RecyclerView.Adapter<PendingMembersAdapter.MemberViewHolder>{

    /**
     * Backing rows for the list; addUser and clear change it without notifying the adapter, so the
     * caller must call a notify method afterwards.
     */
    private List<GroupMember> pendingUsers = new ArrayList<>();
    Context context;
    /**
     * Null until the first accept or reject click, then reused by every later click.
     */
    FirebaseFirestore firestore;


    /**
     * Caches the row's views, looked up once from the social_pending_member layout, so binding
     * does no view searches.
     */
    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;
        public ConstraintLayout container;
        public TextView nameView;
        public TextView sinceView;
        public TextView messageView;
        public Button rejectButton;
        public Button acceptButton;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivMemberPic);
            nameView = itemView.findViewById(R.id.tvMemberName);
            sinceView = itemView.findViewById(R.id.tvMemberSince);
            container = itemView.findViewById(R.id.flMember);
            acceptButton = itemView.findViewById(R.id.btAccept);
            rejectButton = itemView.findViewById(R.id.btReject);
            messageView = itemView.findViewById(R.id.tvMemberMessage);
        }
    }

    /**
     * Only stores the context; it is later used for strings, drawables, Glide and Firestore setup.
     */
    public PendingMembersAdapter(Context context){
        this.context = context;
    }



    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, because the list attaches it
        // itself.
        View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_pending_member, parent, false);
        MemberViewHolder vh = new MemberViewHolder(groupView);
        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, final int position) {
        // the message row is shown only for a non-empty message; otherwise it is cleared and hidden
        String message = pendingUsers.get(position).getEntry_msg();
        if (message != null && !message.equals("")){
            // The text shown is the R.string.message_ text directly followed by the member's
            // message, with no separator added here.
            holder.messageView.setText(context.getString(R.string.message_)+message);
            holder.messageView.setVisibility(View.VISIBLE);
        } else {
            holder.messageView.setText("");
            holder.messageView.setVisibility(View.GONE);
        }
        // A null or empty name leaves the name view as it is, so a reused holder keeps whatever it
        // showed before.
        String nameStr = pendingUsers.get(position).getName();
        if (nameStr != null){
            if (!nameStr.equals("")){
                holder.nameView.setText(nameStr);
            }
        }


        // Only a value containing "http" is loaded through Glide; null, empty or any other value
        // falls back to the ic_person_320dp drawable. Loading with the application context ties
        // the request to the app rather than to this screen.
        String picUrl = pendingUsers.get(position).getPic_name();
        if (picUrl != null){
            if (!picUrl.equals("")){
                if (picUrl.contains("http")) {
                    Glide.with(context.getApplicationContext())
                            .load(picUrl)
                            .into(holder.avatar);
                }
                else{
                    holder.avatar.setImageDrawable(context.getDrawable(R.drawable.ic_person_320dp));
                }
            }else{
                holder.avatar.setImageDrawable(context.getDrawable(R.drawable.ic_person_320dp));
            }
        }else{
            holder.avatar.setImageDrawable(context.getDrawable(R.drawable.ic_person_320dp));
        }


        // getMember_since() must not be null here; the request time is written only when it is
        // after the epoch, otherwise sinceView keeps its previous text.
        long sinceDateMs = pendingUsers.get(position).getMember_since().getTime();
        if (sinceDateMs > 0){
            Date date = new Date(sinceDateMs);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            String simpleDateFormat;
            // For the "us" country code the date part comes from the device's date format and the
            // time uses a 12-hour clock with AM/PM; every other code gets day/month/year and a
            // 24-hour clock. A request at half past two in the afternoon ends in " - 02:30 PM" for
            // "us" and " - 14:30" elsewhere.
            if (MasterApplication.countryCode.equals("us")){
                SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(context);
                simpleDateFormat = sdf.toLocalizedPattern();
            }else{
                simpleDateFormat = "dd/MM/yyyy";
            }
            simpleDateFormat += MasterApplication.countryCode.equals("us")?" - hh:mm aaa":" - HH:mm";

            // No locale is passed, so month names and the AM/PM marker follow the device's default
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(simpleDateFormat);
            String dateStr = dateFormat.format(date);
            // The label is the requested_in string, a space, then the formatted date.
            holder.sinceView.setText(context.getString(R.string.requested_in)+" "+dateStr);
        }

        // The listeners capture the position given to this bind; they are set again on every bind
        // so a reused holder acts on its current row.
        holder.acceptButton.setOnClickListener((view)->{
            onAcceptClick(position,view);;
        });
        holder.rejectButton.setOnClickListener((view)->{
            onRejectClick(position,view);;
        });
    }

    /**
     * The token and user id come from the local row, but the member data written comes from the
     * server copy in pending_approvals. If that entry is gone, for example because someone already
     * handled the request, nothing is written and no notification is sent.
     */
    private void onAcceptClick(int position, View view) {
        final String firebase_token = pendingUsers.get(position).getFirebase_token();
        final String userID = pendingUsers.get(position).getUserID();


        AppHelper helper = AppHelper.getInstance();
        if (firestore == null){
            firestore = helper.initFirestore(context);
        }
        // Session state is restored before the group document is read, on both the accept and the
        // reject path.
        helper.restoreSessionState(context);


            final DocumentReference last_message_group = firestore
                    .collection("social_groups_info")
                    .document(SocialPendingUsersActivity.currentGroupId);
        DebugLog.log("FIRESTORE61", "reading 18");
        last_message_group
                    .get()
                    .addOnSuccessListener(snapshot -> {
                        // toObject gives null when the group document does not exist, which ends
                        // the accept with no writes.
                        Group2 group1 = snapshot.toObject(Group2.class);
                        if (group1 != null){
                            GroupMember newUser = group1.getPending_approvals().get(userID);
                            if (newUser != null){

                                // The request note and the viewing marker are blanked on the copy
                                // before it is stored under members, so the member record does not
                                // carry them.
                                newUser.setEntry_msg("");
                                newUser.setGroupIdViewing("");


                                // The batch applies all its writes together or not at all, so the
                                // user never ends up in both members and pending_approvals, or in
                                // neither.
                                WriteBatch batch = firestore.batch();

                                // move the user from the pending approvals into the members
                                Map<String, Object> approval = new HashMap<>();
                                // The dotted path "members.<userID>" updates just that one map
                                // entry instead of replacing the whole members map.
                                approval.put("members." + newUser.getUserID(), newUser);
                                batch.update(firestore.collection("social_groups_info").document(SocialPendingUsersActivity.currentGroupId), approval);


                                Map<String, Object> disapproval = new HashMap<>();
                                // FieldValue.delete() removes only this user's pending entry; this
                                // update and the one above target the same group document.
                                disapproval.put("pending_approvals." + newUser.getUserID(), FieldValue.delete());
                                batch.update(firestore.collection("social_groups_info").document(SocialPendingUsersActivity.currentGroupId), disapproval);


                                // set() writes users_data/<userID>/groups/<groupId> in full,
                                // replacing any status document already there, with the group
                                // active and not silenced.
                                final UserStatus groupStatus = new UserStatus();
                                groupStatus.setId(SocialPendingUsersActivity.currentGroupId);
                                groupStatus.setDeactivated(false);
                                groupStatus.setSilenced(false);
                                groupStatus.setLast_seen(1);

                                batch.set(firestore.collection("users_data").document(newUser.getUserID()).collection("groups").document(SocialPendingUsersActivity.currentGroupId), groupStatus);
                                // The message document id is a separate 8-character random string;
                                // the message's own id field gets its own 16-character string.
                                final String new_msg_id = helper.randomString(8);
                                final ChatMessage chatMsg = new ChatMessage();
                                chatMsg.setId(helper.randomString(16));
                                chatMsg.setFromUserId(newUser.getUserID());
                                chatMsg.setFromUserName(newUser.getName());
                                chatMsg.setReadByAnyone(false);
                                chatMsg.setType(1);
                                chatMsg.setCurrentUserLat(newUser.getLat());
                                chatMsg.setCurrentUserLon(newUser.getLon());
                                chatMsg.setmGroupId(SocialPendingUsersActivity.currentGroupId);
                                DocumentReference new_msg_group = firestore
                                        .collection("social_groups_content")
                                        .document(SocialPendingUsersActivity.currentGroupId).collection("chat").document(new_msg_id);
                                // The chat message and the last_message update below are added
                                // only when MasterApplication.isReady is false; otherwise the
                                // batch holds just the member move and the status document.
                                if (!MasterApplication.isReady){
                                    batch.set(new_msg_group, chatMsg);
                                }


                                DocumentReference last_message_group_info = firestore
                                        .collection("social_groups_info").document(SocialPendingUsersActivity.currentGroupId);
                                Map<String, Object> ts2 = new HashMap<>();
                                // The preview text is the member's name, a space, then the
                                // was_approved_join string.
                                ts2.put("last_message", newUser.getName() + " " + context.getString(R.string.was_approved_join));
                                if (!MasterApplication.isReady) {
                                    batch.update(last_message_group_info, ts2);
                                }


                                DebugLog.log("FIRESTORE61", "commiting write6");
                                // The notification follows only a successful commit; a failed
                                // commit sends nothing and leaves the group unchanged.
                                batch.commit().addOnSuccessListener(v -> {
                                    onWriteSuccess(firebase_token, v);
                                });

                            }
                        }
                    });



    }

    /**
     * Called once the accept batch is written; an empty token means there is no device to notify,
     * so the push step is skipped.
     */
    private void onWriteSuccess(String firebase_token, Void v) {
        DebugLog.log("FIRESTORE6","Success");

        if (!firebase_token.equals("")){
            this.sendNotification(firebase_token, context);
        }
    }

    /**
     * Deletes only this user's pending_approvals entry in a single update. Nothing here removes
     * the row from pendingUsers or notifies the adapter.
     */
    private void onRejectClick(int position, View view) {
        AppHelper helper = AppHelper.getInstance();
        if (firestore == null){
            firestore = helper.initFirestore(context);
        }
        helper.restoreSessionState(context);
        String userID = pendingUsers.get(position).getUserID();
        Map<String, Object> updates = new HashMap<>();
        updates.put("pending_approvals."+userID, FieldValue.delete());
        firestore.collection("social_groups_info").document(SocialPendingUsersActivity.currentGroupId)
                .update(updates)
                .addOnSuccessListener(v -> {
                    // The success callback has no effect, so the list does not change here after a
                    // reject.
                    onRejectSuccess(v);
                });
    }

    private static void onRejectSuccess(Void v) {
    }

    @Override
    public int getItemCount() {
        return  this.pendingUsers.size();
    }

    /**
     * Appends without checking for duplicates and without notifying the adapter.
     */
    public void addUser(GroupMember user) {
        this.pendingUsers.add(user);
    }

    public void clear(){
        this.pendingUsers.clear();
    }

    /**
     * Returns at once when MasterApplication.isReady is true, and also on the background thread
     * when a proxy is enabled. Otherwise it posts a JSON data message to the URL decoded from
     * MainActivity.sFBURL(), with the Authorization header taken from buildFirebaseUrl().
     */
    public void sendNotification(final String firebase_token, final Context context) {
        if (MasterApplication.isReady){
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            String url = "";
            String auth = "";
            @Override
            protected Void doInBackground(Void... params) {
                boolean hasProxy = AppHelper.getInstance().isProxyEnabled(context);
                if (hasProxy){
                    return null;
                }
                url = new String(android.util.Base64.decode(MainActivity.sFBURL(), 8));
                auth = AppHelper.getInstance().buildFirebaseUrl();

                // Connections are limited to TLS 1.2 and three AES-128-GCM cipher suites; a server
                // offering none of them makes the call fail with an IOException, which is caught
                // below.
                ConnectionSpec spec = new
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();


                // data message telling the user that the join request was accepted
                String json = "{\n" +
                        "\t\"to\": \"" + firebase_token + "\",\n" +
                        "\t\"time_to_live\": "+2419199+",\n"+
                        "\t\"restricted_package_name\": \"com.galroren.rebu\",\n"+

                        "\t\"priority\":\"high\",\n" +


                        "\t\"data\": {\n" +
                        "\t    \"title\": \"-\",\n" +
                        "\t    \"message\": \"\",\n" +
                        "\t    \"image\": \"\",\n" +
                        "\t    \"image_BIG\": \"\",\n" +
                        "\t    \"open_close_url\": \"\",\n" +
                        "\t    \"action\": \"you_accepted_in_group\",\n" +
                        "\t    \"action_destination\": \"\",\n" +
                        "\t    \"group_name\": \"-\",\n" +
                        "\t    \"user_id\": \"-\",\n" +
                        "\t    \"user_name\": \"-\",\n" +
                        "\t    \"content1\": \"-\",\n" +
                        "\t    \"store_msg\": false\n" +
                        "\t}\n" +
                        "}";

                DebugLog.log("NOTIFICATIONCHAT", "pak: "+json);

                // The body is sent as UTF-8 JSON; the Content-Type header set on the request below
                // also names JSON.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8;"), json);

                // A new client is built for each call, with 20-second connect and read timeouts
                // and retries after a failed connection.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", auth)
                        .addHeader("Content-Type", "application/json")
                        .post(body)
                        .build();
                // execute() blocks, which is allowed here because doInBackground runs off the main
                // thread. A non-empty reply is passed through decryptString before it is logged,
                // and an IOException is only printed, so the task always returns null.
                try {
                    Response resp = client.newCall(request).execute();
                    String resp_string = resp.body().string();
                    if (!resp_string.equals("")){
                        resp_string = AppHelper.getInstance().decryptString(resp_string);
                    }
                    if (resp_string != null){
                        DebugLog.log("NOTIFICATIONCHAT", "resp: "+resp_string);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }
}
