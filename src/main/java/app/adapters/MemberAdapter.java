/*
 * Shows group members as rows with name, colour, avatar and join time, and lets an admin remove
 * another member's admin role. Rows come from addMember and clearMembers, which do not notify the
 * RecyclerView. When an admin views another member, binding installs a long-press dialog. Its
 * revoke choice deletes that user's key from the admins map of the group's social_groups_info
 * document in Firestore and shows a toast for success or failure.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FieldValue;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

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

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {

    /**
     * Created lazily through AppHelper on the first revoke, then reused.
     */
    FirebaseFirestore firestore;
    Context context;
    /**
     * Row order equals list order; callers notify the RecyclerView after changing it.
     */
    private List<GroupMember> members = new ArrayList<>();

    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatar;
        public TextView nameText, memberSinceText;
        public FrameLayout container;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.ivMemberPic);
            this.nameText = itemView.findViewById(R.id.tvMemberName);
            this.memberSinceText = itemView.findViewById(R.id.tvMemberSince);
            this.container = itemView.findViewById(R.id.flMember);
        }
    }

    public MemberAdapter(Context context) {
        this.context = context;
    }

    public void addMember(GroupMember groupMember){
        members.add(groupMember);
    }

    public void clearMembers() {
        members.clear();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        DebugLog.log("ADAPTERS", "MembersAdapter onBindViewHolder");
        // A member with no user ID gets the you_y string in place of a name.
        if(members.get(position).getUserID()==null){
            holder.nameText.setText(R.string.you_y);
        } else {
            String messageName = members.get(position).getName();
            if(messageName != null) {
                holder.nameText.setText(messageName);
            }
        }
        int nameColor = members.get(position).getName_color();
        // Values of -1 and below skip colouring. 0 and up go through getMemberColor, where any
        // unmapped value falls back to member_color_16.
        if(nameColor > -1) holder.nameText.setTextColor(context.getColor(getMemberColor(nameColor)));

        String picPath = members.get(position).getPic_name();

        // Only a value containing "http" is loaded as a remote image. Null, empty or any other
        // path shows the default person icon.
        if (picPath != null && !picPath.equals("") && picPath.contains("http")) {
            Glide.with(context.getApplicationContext()).load(picPath).into(holder.avatar);
        } else {
            Drawable myIcon = context.getDrawable(R.drawable.ic_person_320dp);
            holder.avatar.setImageDrawable(myIcon);
        }

        // Uses the same format as alert rows older than yesterday: the device date pattern with
        // 12-hour time for "us", otherwise day/month/year with 24-hour time, prefixed by
        // member_since_. A time of 0 or earlier leaves the text unchanged.
        long memberTime = members.get(position).getMember_since().getTime();
        if(memberTime > 0L){
            Date messageDate = new Date(memberTime);
            Calendar messageDateCal = Calendar.getInstance();
            messageDateCal.setTime(messageDate);
            //show the date in a localised format
            String dateUSUK = MasterApplication.countryCode.equals("us") ? ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern(): "dd/MM/yyyy";
            dateUSUK += MasterApplication.countryCode.equals("us") ? " - hh:mm aaa" : " - HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(dateUSUK);
            String dateText = sdf.format(messageDate);
            holder.memberSinceText.setText(context.getString(R.string.member_since_) + " " + dateText);
        }

        // The menu is offered only when the viewer is an admin, the member has a user ID, and that
        // ID differs from MasterApplication.encryptedUserKey. The else branch clears the
        // foreground and listener so a recycled holder does not keep them.
        if(members.get(position).getIsAdminViewing() && members.get(position).getUserID() != null
                && !members.get(position).getUserID().equals(MasterApplication.encryptedUserKey)){
            holder.container.setForeground(context.getDrawable(R.drawable.ripple_effect));
            holder.container.setOnLongClickListener(view -> showAdminMenu(position, view));
        } else{
            holder.container.setForeground(null);
            holder.container.setOnLongClickListener(null);
        }
    }

    /**
     * Returns false, so the long click is reported as not consumed. The positive button has no
     * listener and only closes the dialog.
     */
    private boolean showAdminMenu(int position, View view) {
        AlertDialog.Builder adminMenu = new AlertDialog.Builder(context);
        adminMenu.setIcon(R.drawable.ic_person_red_24dp);
        adminMenu.setPositiveButton(
                MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.nothing)),
                null
        );
        adminMenu.setNegativeButton(
                MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.revoke_admin)),
                (dialog, which) -> {
                    revokeAdmin(position, dialog, which);
                }
        );
        adminMenu.setCancelable(true);
        adminMenu.setTitle(
                MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.what_wish_to_do) + " "
                        + members.get(position).getName() + "?")
        );
        AlertDialog adminAlert = adminMenu.create();
        adminAlert.show();
        return false;
    }

    private void revokeAdmin(int position, DialogInterface dialog, int which) {
        AppHelper appHelper = AppHelper.getInstance();
        // restoreSessionState runs before every update, whether or not firestore was already set.
        if(firestore==null) firestore = appHelper.initFirestore(context);
        appHelper.restoreSessionState(context);

        String userID = members.get(position).getUserID();
        String groupId = members.get(position).getGroupIdViewing();
        Map<String, Object> adminUp = new HashMap<>();
        // The dotted field path deletes one key of the admins map and leaves the other entries.
        // User ID u1 gives "admins.u1".
        adminUp.put("admins."+ userID, FieldValue.delete());

        // The target document is the group ID stored on the member row.
        firestore.collection("social_groups_info")
                .document(groupId).update(adminUp)
                .addOnSuccessListener(this::onRemoveAdminSuccess)
                .addOnFailureListener(this::onRemoveAdminFailure);
    }

    private void onRemoveAdminSuccess(Void aVoid) {
        Toast.makeText(context, context.getString(R.string.admin_removed), Toast.LENGTH_LONG).show();
    }

    private void onRemoveAdminFailure(Exception e) {
        // " (3)" is appended to the failure text; the exception itself is not shown.
        Toast.makeText(context, context.getString(R.string.failed_to_remove_admin) + " (3)", Toast.LENGTH_LONG).show();

    }


    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DebugLog.log("ADAPTERS", "MembersAdapter onCreateViewHolder");
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_member_entry, parent, false);
        return new MemberViewHolder(itemView);
    }

    /**
     * Maps 1 to 15 and 17 to 20 to the colour of the same number. 16 and every other value, such
     * as 0 or 21, fall through to member_color_16.
     */
    public int getMemberColor(int position){
        return switch (position) {
            case 1 -> R.color.member_color_1;
            case 2 -> R.color.member_color_2;
            case 3 -> R.color.member_color_3;
            case 4 -> R.color.member_color_4;
            case 5 -> R.color.member_color_5;
            case 6 -> R.color.member_color_6;
            case 7 -> R.color.member_color_7;
            case 8 -> R.color.member_color_8;
            case 9 -> R.color.member_color_9;
            case 10 -> R.color.member_color_10;
            case 11 -> R.color.member_color_11;
            case 12 -> R.color.member_color_12;
            case 13 -> R.color.member_color_13;
            case 14 -> R.color.member_color_14;
            case 15 -> R.color.member_color_15;
            case 17 -> R.color.member_color_17;
            case 18 -> R.color.member_color_18;
            case 19 -> R.color.member_color_19;
            case 20 -> R.color.member_color_20;
            default -> R.color.member_color_16;
        };
    }

}
