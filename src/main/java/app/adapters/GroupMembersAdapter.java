/*
 * Binds group members into RecyclerView rows and, for a viewer flagged as admin, turns each other
 * member's row into a long-press menu for managing that member in Firestore. Callers fill the list
 * with addMember, and each bind draws the name, colour, picture and join time from the member.
 * Admin rows attach a snapshot listener to the group's info document, and each snapshot decides
 * whether the row opens the admin menu (revoke) or the member menu (give admin or remove).
 * Listener registrations are kept in a shared list so rebinding and removeListeners can detach
 * them. The firestore field is created lazily on first need.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.WriteBatch;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import app.data.ChatMessage;
import app.data.Group2;
import app.data.GroupMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data2.AppHelper;

import app.log.DebugLog;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.MemberViewHolder> {
    /**
     * Rows are read by position from this list, so every position given to the menu methods must
     * still index the same member.
     */
    private List<GroupMember> members = new ArrayList<>();
    Context context;

    /**
     * Set on the first admin-row bind, giveAdmin or removeMember. revokeAdmin does not set it, so
     * it relies on a bind having run first; its dialog can only open from a listener that a bind
     * created.
     */
    FirebaseFirestore firestore;
    /**
     * Holds one registration per bound admin-view row. Rebinding a row detaches its previous
     * registration; removeListeners detaches the rest.
     */
    List<ListenerRegistration> listeners = new ArrayList<>();

    public GroupMembersAdapter(Context context) {
        this.context = context;
        DebugLog.log("ADAPTERS","MembersAdapter");
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DebugLog.log("ADAPTERS","MembersAdapter onCreateViewHolder");
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.social_member_entry, parent,false);
        return new MemberViewHolder(v);
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder{
        public CircularImageView picView;
        public TextView nameView;
        public TextView sinceView;
        public FrameLayout container;
        /**
         * The snapshot listener last attached for this row, or null when the row was bound without
         * the admin menu.
         */
        ListenerRegistration registration;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.ivMemberPic);
            nameView = itemView.findViewById(R.id.tvMemberName);
            sinceView = itemView.findViewById(R.id.tvMemberSince);
            container = itemView.findViewById(R.id.flMember);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder memberViewHolder, final int position) {
        DebugLog.log("ADAPTERS","MembersAdapter onBindViewHolder");
        // Detaching first stops a listener from an earlier binding from still installing
        // long-press handlers for a different member on this recycled container.
        if ( memberViewHolder.registration != null ) {
            memberViewHolder.registration.remove();
            listeners.remove(memberViewHolder.registration);
            memberViewHolder.registration = null;
        }
        String  member_name =   "";
        // A null user ID marks the viewing user, who is shown with the localized "you" string
        // instead of a stored name. A null name for another member leaves whatever text the
        // recycled view already had.
        if ( members.get(position).getUserID() == null ){   // this is True for the viewing user
            member_name = context.getString(R.string.you_);
            memberViewHolder.nameView.setText(member_name);
        } else {
            member_name = members.get(position).getName();
            if ( member_name != null ){
                memberViewHolder.nameView.setText(member_name);
            }
        }
        // Any value of 0 or more is mapped to a colour. For example, 3 gives member_color_3 and 0
        // gives the fallback member_color_16. A value of -1 or lower keeps the view's current
        // colour.
        int text_color = members.get(position).getName_color();
        if ( text_color > -1 ){
            int text_res=getMemberColorRes(text_color);
            memberViewHolder.nameView.setTextColor(context.getColor(text_res));
        }
        String member_pic = members.get(position).getPic_name();
        // Only a non-empty value that contains "http" is loaded as a remote image through Glide.
        // Anything else, including null, shows the default person drawable.
        if ( member_pic != null && !member_pic.equals("") && member_pic.contains("http")){
            Glide.with(context.getApplicationContext()).load(member_pic).into(memberViewHolder.picView);
            DebugLog.log("ADAPTERS","Glide");
        } else {
            memberViewHolder.picView.setImageDrawable(context.getDrawable(R.drawable.ic_person_320dp));
        }

        // The date is shown only when it is present and after the epoch. Otherwise sinceView keeps
        // its earlier text.
        if ( members.get(position).getMember_since() != null ){
            long dateL=members.get(position).getMember_since().getTime();
            if ( dateL > 0 ) {
                Date mDate = new Date(dateL);
                Calendar mCal = Calendar.getInstance();
                mCal.setTime(mDate);
                String dateFormat="";
                // With statusA "us" the pattern is the device's localized date pattern plus " -
                // hh:mm aaa" (a 12-hour clock with a marker). Any other value gives "dd/MM/yyyy -
                // HH:mm" (a 24-hour clock).
                if ( MasterApplication.statusA.equals("us") ) dateFormat=((SimpleDateFormat)DateFormat.getDateFormat(context)).toLocalizedPattern();
                else dateFormat = "dd/MM/yyyy";
                if ( MasterApplication.statusA.equals("us")) dateFormat += " - hh:mm aaa";
                else dateFormat += " - HH:mm";
                SimpleDateFormat fmt = new SimpleDateFormat(dateFormat);
                String strMember_Since=fmt.format(mDate);
                memberViewHolder.sinceView.setText(context.getString(R.string.member_since_)+" "+strMember_Since);
            }
        }

        // The menu is set up only when the viewer is flagged as admin, the row has a user ID, and
        // that ID differs from MasterApplication.encryptedUserKey, so the viewer never gets a menu
        // on their own row.
        boolean isAdmin_viewing = members.get(position).getIsAdminViewing();
        if ( isAdmin_viewing
                && members.get(position).getUserID() !=null
                &&  !members.get(position).getUserID().equals(MasterApplication.encryptedUserKey) ){ // if viewing user is an admin
            AppHelper h = AppHelper.getInstance();
            if ( firestore == null )
                firestore = h.initFirestore(context);
            h.restoreSessionState(context);

            // The container is captured here so the snapshot callback can change the row's
            // foreground and long-press handler later, each time the group document changes.
            final View v = memberViewHolder.container;

            // watch the group's admin list to choose which long-press menu this member gets
            final ListenerRegistration listener = firestore.collection("social_groups_info")
                    .document(members.get(position).getGroupIdViewing())
                    .addSnapshotListener((snapshot, e) -> {
                        DebugLog.log("FIRESTORE66666666","onEvent-9");
                        DebugLog.log("FIRESTORE61","onEvent 5");
                        // A null snapshot (an error event) or a group that cannot be mapped ends
                        // the callback and leaves the row's handler unchanged.
                        if ( snapshot == null ) return;
                        Group2 group = snapshot.toObject(Group2.class);
                        if ( group == null )
                            return;
                        else {
                            boolean isAdmin = false;
                            // Admin status is checked only for snapshots from the server. A cached
                            // snapshot leaves isAdmin false and also skips the member branch
                            // below, so the row keeps its previous handler until server data
                            // arrives.
                            if ( !snapshot.getMetadata().isFromCache() ) {
                                for (GroupMember admin : group.getAdmins().values()) {
                                    if (admin == null) continue;
                                    // An admin entry with a null user ID throws inside equals. The
                                    // exception is caught and that entry is skipped, so the loop
                                    // goes on to the remaining admins.
                                    try {
                                        if (admin.getUserID().equals(members.get(position).getUserID())) {
                                            isAdmin = true;
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            if ( isAdmin ) {
                                v.setForeground(context.getDrawable(R.drawable.ripple_effect));
                                v.setOnLongClickListener(view ->
                                        showAdminOptions(position, view));
                            } else if ( !snapshot.getMetadata().isFromCache() ) {
                                v.setForeground(context.getDrawable(R.drawable.ripple_effect));
                                v.setOnLongClickListener(view ->
                                        showMemberOptions(position, h, view));
                            }
                        }
                    });
            // The registration is kept in two places: on the holder, so the next bind can detach
            // it, and in the shared list, so removeListeners can detach it.
            listeners.add(listener);
            memberViewHolder.registration = listener;
        } else {
            // A recycled container may still carry the ripple and long-press handler of an admin
            // row, so both are cleared for rows without the menu.
            memberViewHolder.container.setForeground(null);
            memberViewHolder.container.setOnLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * This adds to the backing list without notifying observers. The caller must trigger a refresh
     * before the RecyclerView shows the change.
     */
    public void addMember(GroupMember member){
        members.add(member);
    }

    /**
     * Like addMember, this sends no change notification.
     */
    public void clearMembers() {
        members.clear();
    }

    /**
     * "Nothing" is a positive button with no action, so it only closes the dialog. Revoke is the
     * negative button. Returning false leaves the long press unconsumed.
     */
    private boolean showAdminOptions(final int position, View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_person_red_24dp);
        builder.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.nothing)),null);
        builder.setNegativeButton(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.revoke_admin)), (di, which)->
            revokeAdmin( position, di, which )
        );
        builder.setCancelable(true);
        String cancel = context.getString(R.string.what_wish_to_do)+" "+members.get(position).getName()+"?";
        builder.setTitle(MainActivity.styleText(MainActivity.textStyle,cancel));

        builder.create().show();
        return false;
    }

    private void revokeAdmin(final int position, DialogInterface di, int which) {
        // The dotted path "admins.<userID>" together with FieldValue.delete() removes only that
        // member's entry from the group document's admins map.
        final String userID = members.get(position).getUserID();
        String member_name = members.get(position).getName();
        String groupID = members.get(position).getGroupIdViewing();
        Map<String, Object> dataAds = new HashMap<>();
        dataAds.put("admins."+userID, FieldValue.delete());

        DocumentReference docRef3 = firestore.collection("social_groups_info")
                .document(groupID);
        if ( !MasterApplication.isReady ) {
            docRef3.update(dataAds)
                    .addOnSuccessListener(v -> {
                                onRevokeAdminSuccess(v);
                            }
                    )
                    .addOnFailureListener((@NonNull Exception e) -> {
                                onRevokeAdminFailure(e);
                            }
                    );
        }
    }
    /**
     * The Firestore error is not shown or logged; the user sees only a generic localized message.
     */
    private void onRevokeAdminFailure(Exception e) {
        Toast.makeText(context, context.getString(R.string.
                        failed_to_remove_admin),
                Toast.LENGTH_LONG).show();
    }
    private void onRevokeAdminSuccess(Void v) {
        Toast.makeText(context, context.getString(R.string.
                admin_removed),
                Toast.LENGTH_LONG).show();
    }

    /**
     * "Nothing" closes the dialog, neutral grants admin, and negative removes the member. The
     * AppHelper from the bind is passed through for removeMember's random IDs.
     */
    private boolean showMemberOptions(final int position, AppHelper h, View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_person_red_24dp);
        builder.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.nothing)),null);
        builder.setNeutralButton(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.give_admin)), (di, which)->
                giveAdmin( position, di, which )
        );
        builder.setNegativeButton(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.remove_member)), (di, which)->
                removeMember( position, h, di, which )
        );
        builder.setCancelable(true);
        String cancel = context.getString(R.string.what_wish_to_do)+members.get(position).getName()+"?";
        builder.setTitle(MainActivity.styleText(MainActivity.textStyle,cancel));

        builder.create().show();
        return false;
    }

    private void giveAdmin(final int position, DialogInterface di, int which) {
        AppHelper h= AppHelper.getInstance();
        if ( firestore == null )
            firestore = h.initFirestore(context);
        h.restoreSessionState(context);
            final String member_name = members.get(position).getName();
        // Only the shown profile fields are copied into a fresh GroupMember, so the admin entry
        // does not carry the viewing-context values (group ID and admin-viewing flag) that the
        // list item holds.
        GroupMember member=new GroupMember();
        member.setName(members.get(position).getName());
        member.setUserID(members.get(position).getUserID());
        member.setPic_name(members.get(position).getPic_name());
        member.setLast_read(members.get(position).getLast_read());
        member.setName_color(members.get(position).getName_color());
        member.setMember_since(members.get(position).getMember_since());

        Map<String, Object> dataAds = new HashMap<>();
            // update with a dotted key writes just admins.<userID> and leaves the other admins in
            // the map untouched.
            dataAds.put("admins."+member.getUserID(), member);

            firestore.collection("social_groups_info")
                    .document(members.get(position).getGroupIdViewing())
                    .update(dataAds)
                    .addOnSuccessListener(v -> {
                                onAddAdminSuccess(member_name, v);
                            }
                    )
                    .addOnFailureListener((@NonNull Exception e) -> {
                                onAddAdminFailure(e);
                            }
                    );
    }
    private void onAddAdminFailure(Exception e) {
        Toast.makeText(context, context.getString(R.
                        string.fail_add_new_admin),
                Toast.LENGTH_LONG).show();
    }
    /**
     * The toast text is an opening quote, the member's name, then the localized now_is_admin
     * string, which is expected to supply the closing part.
     */
    private void onAddAdminSuccess(String member_name, Void v) {
        Toast.makeText(context, "'"+member_name+context.getString(R.string.now_is_admin),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Removal is done as one write batch, so the chat notice, the user's group link and both map
     * entries are either all written or none are.
     */
    private void removeMember(final int position, AppHelper h, DialogInterface di, int which) {
        AppHelper instance = AppHelper.getInstance();
        if ( firestore == null )
            firestore = instance.initFirestore(context);
        instance.restoreSessionState(context);
        final String userID = members.get(position).getUserID();
        String member_name = members.get(position).getName();
        String groupID = members.get(position).getGroupIdViewing();

        // The chat document ID is 8 random hex characters from AppHelper, and the message's own id
        // is 16.
        WriteBatch batch =firestore.batch();
        // un-follow social group (remove group from user list)
        String docRef2str = h.randomHex(8);
        ChatMessage new_ChatMessage = new ChatMessage();
        new_ChatMessage.setId( h.randomHex(16) );
        new_ChatMessage.setFromUserId( userID );
        new_ChatMessage.setFromUserName( member_name );
        new_ChatMessage.setReadByAnyone(false);
        // The message is stored as type 7 with readByAnyone false. Its sender fields are the
        // removed member, not the viewer.
        new_ChatMessage.setType(7);
        new_ChatMessage.setCurrentUserLat( MasterApplication.maxSpeed );
        new_ChatMessage.setCurrentUserLon( MasterApplication.totalDistance);
        new_ChatMessage.setmGroupId( groupID );
        DocumentReference docRef2 = firestore.collection("social_groups_content")
                .document(groupID)
                .collection("chat")
                .document(docRef2str);
        batch.set(docRef2, new_ChatMessage);

        // Deleting users_data/<userID>/groups/<groupID> removes the group from the removed user's
        // own list.
        DocumentReference docRef5 = firestore.collection("users_data")
                .document(userID)
                .collection("groups")
                .document(groupID);
        batch.delete(docRef5);

        // admins and members are cleared as two separate updates on the same document; both are
        // applied when the batch commits.
        Map<String, Object> dataAr = new HashMap<>();
        dataAr.put("admins."+userID, FieldValue.delete());
        DocumentReference docRef3 = firestore.collection("social_groups_info")
                .document(groupID);
        batch.update(docRef3,dataAr);

        Map<String, Object> dataRg = new HashMap<>();
        dataRg.put("members."+userID, FieldValue.delete());
        DocumentReference docRef4 = firestore.collection("social_groups_info")
                .document(groupID);
        batch.update(docRef4,dataRg);

        DebugLog.log("FIRESTORE61","commiting write5");
        // Only failure gives feedback. The success handler is empty.
        batch.commit()
                .addOnSuccessListener(v -> {
                            onRemoveSuccess(v);
                        }
                )
                .addOnFailureListener((@NonNull Exception e) -> {
                            onRemoveMemberFailure(e);
                        }
                );
    }

    private void onRemoveMemberFailure(Exception e) {
        Toast.makeText(context, context.getString(R.
                        string.fail_to_remove_member),
                Toast.LENGTH_LONG).show();
    }
    private static void onRemoveSuccess(Void v) {
    }


    /**
     * Detaches every registration still in the list, for use when the rows stop being shown.
     */
    public void removeListeners() {
        DebugLog.log("FIRESTORE14546", "will remove4");
        for (ListenerRegistration listener : listeners) {
            listener.remove();
            DebugLog.log("FIRESTORE14546", "removed4");
        }
    }

    /**
     * Values 1 to 20 select the matching member_color resource. Any other value, including 0 and
     * negatives, falls back to member_color_16.
     */
    public  int getMemberColorRes(int member_color){
        int color=R.color.member_color_16;
        switch ( member_color ){
            case 1: color= R.color.member_color_1; break;
            case 2: color= R.color.member_color_2; break;
            case 3: color= R.color.member_color_3; break;
            case 4: color= R.color.member_color_4; break;
            case 5: color= R.color.member_color_5; break;
            case 6: color= R.color.member_color_6; break;
            case 7: color= R.color.member_color_7; break;
            case 8: color= R.color.member_color_8; break;
            case 9: color= R.color.member_color_9; break;
            case 10:color=R.color.member_color_10; break;
            case 11:color=R.color.member_color_11; break;
            case 12:color=R.color.member_color_12; break;
            case 13:color=R.color.member_color_13; break;
            case 14:color=R.color.member_color_14; break;
            case 15:color=R.color.member_color_15; break;
            case 16:color=R.color.member_color_16; break;
            case 17:color=R.color.member_color_17; break;
            case 18:color=R.color.member_color_18; break;
            case 19:color=R.color.member_color_19; break;
            case 20:color=R.color.member_color_20; break;
        }
        return color ;
    }


}
