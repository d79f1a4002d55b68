package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.MasterService;
import com.galroren.rebu.R;

import app.data.Group;
import app.data.UserStatus;
import app.data2.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups. Each row reads its group's info document, shows the last chat message with
 * the unread count, the user's online state in the group and the pending requests (admins only);
 * a tap opens the group chat.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> {

    Context context;
    List<UserStatus> groups;
    final List<ListenerRegistration> groupInfoListeners = new ArrayList<>();
    public final List<ListenerRegistration> userGroupListeners = new ArrayList<>();

    public GroupListAdapter(Context context, List<UserStatus> groups) {
        this.context = context;
        this.groups = groups;
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout groupLayout;
        CircularImageView groupPic;
        private final TextView groupName;
        private final TextView lastMsg;
        private final TextView lastMsgTime;
        private final ImageView mutedIcon;
        private final ImageView onlineIcon;
        private final FrameLayout pendingFrame;
        private final TextView pendingCount;
        FrameLayout msgCountFrame;
        TextView msgCount;
        private final ProgressBar loadingBar;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            groupLayout = itemView.findViewById(R.id.llGroup);
            groupPic = itemView.findViewById(R.id.ivGroupPic);
            groupName = itemView.findViewById(R.id.tvName);
            lastMsg = itemView.findViewById(R.id.tvLastMsg);
            lastMsgTime = itemView.findViewById(R.id.tvLastMsgTime);
            mutedIcon = itemView.findViewById(R.id.ivMuted);
            onlineIcon = itemView.findViewById(R.id.ivOnline);
            pendingFrame = itemView.findViewById(R.id.flPending);
            pendingCount = itemView.findViewById(R.id.tvPendingCount);
            msgCountFrame = itemView.findViewById(R.id.flMsgCount);
            msgCount = itemView.findViewById(R.id.tvMsgCount);
            loadingBar = itemView.findViewById(R.id.pbLoadingGroupInfos);
        }

        static LinearLayout getGroupLayout(GroupViewHolder holder) {
            return holder.groupLayout;
        }

        static TextView getGroupName(GroupViewHolder holder) {
            return holder.groupName;
        }

        static TextView getLastMsg(GroupViewHolder holder) {
            return holder.lastMsg;
        }

        static TextView getLastMsgTime(GroupViewHolder holder) {
            return holder.lastMsgTime;
        }

        static ImageView getMutedIcon(GroupViewHolder holder) {
            return holder.mutedIcon;
        }

        static ImageView getOnlineIcon(GroupViewHolder holder) {
            return holder.onlineIcon;
        }

        static FrameLayout getPendingFrame(GroupViewHolder holder) {
            return holder.pendingFrame;
        }

        static TextView getPendingCount(GroupViewHolder holder) {
            return holder.pendingCount;
        }

        static ProgressBar getLoadingBar(GroupViewHolder holder) {
            return holder.loadingBar;
        }
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.social_group_item, parent, false));
    }

    /**
     * Shows the online state, then reads the group's info document and its last message: once
     * from the cache and then live, counting the messages past the ones the user has seen.
     */
    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        UserStatus status = groups.get(position);
        String groupId = status.getId();
        GroupViewHolder.getGroupLayout(holder).setOnClickListener(new GroupListAdapter$EmptyClickListener(this));
        GroupViewHolder.getOnlineIcon(holder).setOnClickListener(new GroupListAdapter$NoOpClickListener(this));
        if (status.isDeactivated()) {
            holder.onlineIcon.setImageDrawable(context.getDrawable(R.drawable.ic_block_black_24dp));
        } else if (AppHelper.getInstance().isServiceRunning(MasterService.class, context) && MasterApplication.isDisabled) {
            holder.onlineIcon.setImageDrawable(context.getDrawable(R.drawable.circle_green_unsat));
        } else {
            holder.onlineIcon.setImageDrawable(context.getDrawable(R.drawable.circle_red_unsat));
        }
        FirebaseFirestore firestore = AppHelper.getInstance().initFirestore(context);
        firestore.collection("social_groups_info").document(groupId).get()
                .addOnSuccessListener(new GroupListAdapter$GroupSnapshotListener(this, holder, position, status.getSilenced(), groupId));
        Long[] totalCount = {0L};
        Long[] seenCount = {status.getLast_seen()};
        Query lastMessages = firestore.collection("social_groups_content").document(groupId).collection("chat")
                .orderBy("timestampp", Query.Direction.DESCENDING);
        lastMessages.get(Source.CACHE).addOnSuccessListener(new GroupListAdapter$LastMessageListener(this, holder, totalCount, seenCount));
        groupInfoListeners.add(lastMessages.addSnapshotListener(new GroupListAdapter$LastMessageEventListener(this, holder, totalCount, seenCount)));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Asks whether to go offline in the group (or back online when offline) and saves the choice
     * in the user's status for the group.
     */
    static void showDeactivateDialogFor(GroupListAdapter adapter, int position, Group group, GroupViewHolder holder) {
        boolean online = adapter.groups.get(position).isDeactivated();
        new AlertDialog.Builder(adapter.context)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, group.getName()))
                .setMessage(MainActivity.styleText(MainActivity.textStyle, adapter.context.getString(online ? R.string.go_online_again : R.string.go_off_online)))
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.NO)), new GroupListAdapter$CancelDialogListener(adapter))
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.OK)), (dialog, which) -> {
                    DocumentReference status = AppHelper.getInstance().initFirestore(adapter.context).collection("users_data")
                            .document(MasterApplication.encryptedUserKey).collection("groups").document(adapter.groups.get(position).getId());
                    status.update("deactivated", !online).addOnSuccessListener(new GroupListAdapter$OnlineStatusListener(adapter, online, position, holder));
                })
                .create().show();
    }

    /** The row's long-press options: the online state in the group. */
    static void showGroupOptionsFor(GroupListAdapter adapter, int position, Group group, GroupViewHolder holder) {
        new AlertDialog.Builder(adapter.context)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.what_wish_to_do)))
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.go_off_online)),
                        (dialog, which) -> showDeactivateDialogFor(adapter, position, group, holder))
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.CANCEL)), new GroupListAdapter$DismissDialogListener(adapter))
                .create().show();
    }
}
