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
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.Nullable;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.galroren.rebu.SocialChatActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import app.data.Group;
import app.data.UserStatus;
import app.data2.AppHelper;
import app.data.ChatMessage;
import app.data.GroupMember;
import app.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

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
        GroupViewHolder.getGroupLayout(holder).setOnClickListener(new EmptyClickListener(this));
        GroupViewHolder.getOnlineIcon(holder).setOnClickListener(new NoOpClickListener(this));
        if (status.isDeactivated()) {
            holder.onlineIcon.setImageDrawable(context.getDrawable(R.drawable.ic_block_black_24dp));
        } else if (AppHelper.getInstance().isServiceRunning(MasterService.class, context) && MasterApplication.isDisabled) {
            holder.onlineIcon.setImageDrawable(context.getDrawable(R.drawable.circle_green_unsat));
        } else {
            holder.onlineIcon.setImageDrawable(context.getDrawable(R.drawable.circle_red_unsat));
        }
        FirebaseFirestore firestore = AppHelper.getInstance().initFirestore(context);
        firestore.collection("social_groups_info").document(groupId).get()
                .addOnSuccessListener(new GroupSnapshotListener(this, holder, position, status.getSilenced(), groupId));
        Long[] totalCount = {0L};
        Long[] seenCount = {status.getLast_seen()};
        Query lastMessages = firestore.collection("social_groups_content").document(groupId).collection("chat")
                .orderBy("timestampp", Query.Direction.DESCENDING);
        lastMessages.get(Source.CACHE).addOnSuccessListener(new LastMessageListener(this, holder, totalCount, seenCount));
        groupInfoListeners.add(lastMessages.addSnapshotListener(new LastMessageEventListener(this, holder, totalCount, seenCount)));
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
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.NO)), new CancelDialogListener(adapter))
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.OK)), (dialog, which) -> {
                    DocumentReference status = AppHelper.getInstance().initFirestore(adapter.context).collection("users_data")
                            .document(MasterApplication.encryptedUserKey).collection("groups").document(adapter.groups.get(position).getId());
                    status.update("deactivated", !online).addOnSuccessListener(new OnlineStatusListener(adapter, online, position, holder));
                })
                .create().show();
    }

    /** The row's long-press options: the online state in the group. */
    static void showGroupOptionsFor(GroupListAdapter adapter, int position, Group group, GroupViewHolder holder) {
        new AlertDialog.Builder(adapter.context)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.what_wish_to_do)))
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.go_off_online)),
                        (dialog, which) -> showDeactivateDialogFor(adapter, position, group, holder))
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, adapter.context.getString(R.string.CANCEL)), new DismissDialogListener(adapter))
                .create().show();
    }

    /** Dismisses the dialog. */
    static class CancelDialogListener implements DialogInterface.OnClickListener {
        final GroupListAdapter adapter;

        CancelDialogListener(GroupListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** Dismisses the dialog. */
    static class DismissDialogListener implements DialogInterface.OnClickListener {
        final GroupListAdapter adapter;

        DismissDialogListener(GroupListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** Click listener that does nothing. */
    static class EmptyClickListener implements View.OnClickListener {
        final GroupListAdapter adapter;

        EmptyClickListener(GroupListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
        }
    }

    /** Forwards clicks to the adapter's deactivate dialog. */
    static class ItemClickListener implements View.OnClickListener {
        final GroupListAdapter adapter;
        final int position;
        final Group group;
        final GroupListAdapter.GroupViewHolder holder;

        ItemClickListener(GroupListAdapter adapter, int position, Group group, GroupListAdapter.GroupViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.group = group;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            GroupListAdapter.showDeactivateDialogFor(adapter, position, group, holder);
        }
    }

    /** Updates last message and timestamps for a group. */
    static class LastMessageEventListener implements EventListener<QuerySnapshot> {
        final GroupListAdapter adapter;
        final GroupListAdapter.GroupViewHolder holder;
        final Long[] totalCount;
        final Long[] seenCount;

        LastMessageEventListener(GroupListAdapter adapter, GroupListAdapter.GroupViewHolder holder, Long[] totalCount, Long[] seenCount) {
            this.adapter = adapter;
            this.holder = holder;
            this.totalCount = totalCount;
            this.seenCount = seenCount;
        }

        @Override
        public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
            DebugLog.log("FIRESTORE66666666", "onEvent-6");
            if (snapshot != null) {
                if (snapshot.getDocuments().size() > 0 && snapshot.getDocuments().get(0) != null) {
                    DocumentSnapshot doc = snapshot.getDocuments().get(0);
                    ChatMessage message = doc.toObject(ChatMessage.class);
                    if (message != null && message.getFromUserName() != null) {
                        int type = message.getType();
                        String lastMessage = "";
                        if ((type == 2 || type == 3 || type == 12 || type == 13 || type == 25 || type == 26 || type == 27 || type == 28) && message.getContent1() != null) {
                            lastMessage = message.getFromUserName() + ": " + message.getContent1();
                        } else if ((type == 5 || type == 6) && message.getContent3() != null) {
                            lastMessage = message.getFromUserName() + ": 🎤 " + message.getContent3();
                        }
                        if (!lastMessage.equals("")) {
                            if (Locale.getDefault().getDisplayLanguage().equals("English")) {
                                if (lastMessage.equals("Grupo criado")) {
                                    lastMessage = this.adapter.context.getString(R.string.group_created);
                                } else if (lastMessage.equals("O próprio usuário cancelou o alerta")) {
                                    lastMessage = this.adapter.context.getString(R.string.own_user_cancelled_alert);
                                }
                            }
                            GroupListAdapter.GroupViewHolder.getLastMsg(this.holder).setText(lastMessage);
                        }
                        DebugLog.log("FIRESTORE45457878778", "set lastmsg 1");
                        if (message.getTimestampp() != null) {
                            long timestamp = message.getTimestampp().getTime();
                            if (timestamp > 0) {
                                GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setVisibility(View.VISIBLE);
                                Date messageDate = new Date(timestamp);
                                Calendar calToday = Calendar.getInstance();
                                calToday.add(Calendar.DAY_OF_YEAR, 0);
                                Calendar calMsg = Calendar.getInstance();
                                calMsg.setTime(messageDate);
                                if (calToday.get(Calendar.YEAR) == calMsg.get(Calendar.YEAR) && calToday.get(Calendar.DAY_OF_YEAR) == calMsg.get(Calendar.DAY_OF_YEAR)) {
                                    String pattern = MasterApplication.countryCode.equals("us") ? "hh:mm aaa" : "HH:mm";
                                    String timeText = new SimpleDateFormat(pattern).format(messageDate);
                                    GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setText(timeText);
                                    DebugLog.log("FIRESTORE654578", "setText 7");
                                } else {
                                    Calendar.getInstance();
                                    calToday.add(Calendar.DAY_OF_YEAR, -1);
                                    Calendar.getInstance();
                                    calMsg.setTime(messageDate);
                                    if (calToday.get(Calendar.YEAR) == calMsg.get(Calendar.YEAR) && calToday.get(Calendar.DAY_OF_YEAR) == calMsg.get(Calendar.DAY_OF_YEAR)) {
                                        String pattern = MasterApplication.countryCode.equals("us") ? "hh:mm aaa" : "HH:mm";
                                        String timeText = new SimpleDateFormat(pattern).format(messageDate);
                                        GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setText(this.adapter.context.getString(R.string.Yesterday) + " " + timeText);
                                        DebugLog.log("FIRESTORE654578", "setText 8 " + GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).getText());
                                    } else {
                                        String pattern = MasterApplication.countryCode.equals("us") ? ((SimpleDateFormat) DateFormat.getDateFormat(this.adapter.context)).toLocalizedPattern() : "dd/MM/yyyy";
                                        String datePart = new SimpleDateFormat(pattern).format(messageDate);
                                        GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setText(datePart);
                                        DebugLog.log("FIRESTORE654578", "setText 9");
                                    }
                                }
                            } else {
                                GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setVisibility(View.INVISIBLE);
                        }
                    }
                }
                this.totalCount[0] = (long) snapshot.getDocuments().size();
                if (this.totalCount[0] - this.seenCount[0] > 0) {
                    this.holder.msgCountFrame.setVisibility(View.VISIBLE);
                    this.holder.msgCount.setText(String.valueOf(this.totalCount[0] - this.seenCount[0]));
                } else {
                    this.holder.msgCountFrame.setVisibility(View.GONE);
                }
            } else {
                this.holder.msgCountFrame.setVisibility(View.GONE);
            }
        }
    }

    /** Binds last message summary for a group. */
    static class LastMessageListener implements OnSuccessListener<QuerySnapshot> {
        final GroupListAdapter adapter;
        final GroupListAdapter.GroupViewHolder holder;
        final Long[] totalCount;
        final Long[] seenCount;

        LastMessageListener(GroupListAdapter adapter, GroupListAdapter.GroupViewHolder holder, Long[] totalCount, Long[] seenCount) {
            this.adapter = adapter;
            this.holder = holder;
            this.totalCount = totalCount;
            this.seenCount = seenCount;
        }

        @Override
        public void onSuccess(QuerySnapshot snapshot) {
            if (snapshot != null) {
                if (snapshot.getDocuments().size() > 0 && snapshot.getDocuments().get(0) != null) {
                    DocumentSnapshot doc = snapshot.getDocuments().get(0);
                    ChatMessage message = doc.toObject(ChatMessage.class);
                    if (message != null && message.getFromUserName() != null) {
                        int type = message.getType();
                        String lastMessage = "";
                        if ((type == 2 || type == 3 || type == 12 || type == 13 || type == 25 || type == 26 || type == 27 || type == 28) && message.getContent1() != null) {
                            lastMessage = message.getFromUserName() + ": " + message.getContent1();
                        } else if ((type == 5 || type == 6) && message.getContent3() != null) {
                            lastMessage = message.getFromUserName() + ": 🎤 " + message.getContent3();
                        }
                        if (!lastMessage.equals("")) {
                            if (Locale.getDefault().getDisplayLanguage().equals("English")) {
                                if (lastMessage.equals("Grupo criado")) {
                                    lastMessage = this.adapter.context.getString(R.string.group_created);
                                } else if (lastMessage.equals("O próprio usuário cancelou o alerta")) {
                                    lastMessage = this.adapter.context.getString(R.string.own_user_cancelled_alert);
                                }
                            }
                            GroupListAdapter.GroupViewHolder.getLastMsg(this.holder).setText(lastMessage);
                        }
                        DebugLog.log("FIRESTORE45457878778", "set lastmsg 1");
                    }
                }
                this.totalCount[0] = (long) snapshot.getDocuments().size();
                if (this.totalCount[0] - this.seenCount[0] > 0) {
                    this.holder.msgCountFrame.setVisibility(View.VISIBLE);
                    this.holder.msgCount.setText(String.valueOf(this.totalCount[0] - this.seenCount[0]));
                } else {
                    this.holder.msgCountFrame.setVisibility(View.GONE);
                }
            } else {
                this.holder.msgCountFrame.setVisibility(View.GONE);
            }
        }
    }

    /** Click listener that does nothing. */
    static class NoOpClickListener implements View.OnClickListener {
        final GroupListAdapter adapter;

        NoOpClickListener(GroupListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {}
    }

    /** Updates the row once the user's online state in the group has been saved. */
    static class OnlineStatusListener implements OnSuccessListener<Void> {
        final GroupListAdapter adapter;
        final boolean online;
        final int position;
        final GroupListAdapter.GroupViewHolder holder;

        OnlineStatusListener(GroupListAdapter adapter, boolean online, int position, GroupListAdapter.GroupViewHolder holder) {
            this.adapter = adapter;
            this.online = online;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onSuccess(Void voidResult) {
            if (online) {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.group_online_again), Toast.LENGTH_SHORT).show();
                adapter.groups.get(position).setDeactivated(false);
                if (AppHelper.getInstance().isServiceRunning(MasterService.class, adapter.context) && MasterApplication.isDisabled) {
                    GroupListAdapter.GroupViewHolder.getOnlineIcon(holder).setImageDrawable(adapter.context.getDrawable(R.drawable.circle_green_unsat));
                    DebugLog.log("FIRESTORE122", "verde2");
                } else {
                    GroupListAdapter.GroupViewHolder.getOnlineIcon(holder).setImageDrawable(adapter.context.getDrawable(R.drawable.circle_red_unsat));
                    DebugLog.log("FIRESTORE122", "vermelho2");
                }
            } else {
                Toast.makeText(adapter.context, adapter.context.getString(R.string.group_you_offline), Toast.LENGTH_SHORT).show();
                adapter.groups.get(position).setDeactivated(true);
                GroupListAdapter.GroupViewHolder.getOnlineIcon(holder).setImageDrawable(adapter.context.getDrawable(R.drawable.ic_block_black_24dp));
            }
        }
    }

    /** Handles group snapshot updates and binds data to the holder. */
    static class GroupSnapshotListener implements OnSuccessListener<DocumentSnapshot> {
        final GroupListAdapter adapter;
        final GroupListAdapter.GroupViewHolder holder;
        final int position;
        final boolean muted;
        final String groupId;

        GroupSnapshotListener(GroupListAdapter adapter, GroupListAdapter.GroupViewHolder holder, int position, boolean muted, String groupId) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
            this.muted = muted;
            this.groupId = groupId;
        }

        /** Handles clicks on the online icon. */
        private void onGroupClick(int position, Group group, GroupListAdapter.GroupViewHolder holder, View view) {
            GroupListAdapter.showDeactivateDialogFor(this.adapter, position, group, holder);
        }

        /** Handles a long press on the group row. */
        private boolean onGroupLongClick(int position, Group group, GroupListAdapter.GroupViewHolder holder, View view) {
            GroupListAdapter.showGroupOptionsFor(this.adapter, position, group, holder);
            return true;
        }

        /** Opens the group chat activity, passing required extras. */
        private void openGroupChat(String groupId, Group group, View view) {
            Intent intent = new Intent(this.adapter.context, SocialChatActivity.class);
            intent.putExtra("groupID_intent", groupId);
            intent.putExtra("groupPIC_intent", group.getPic_name());
            intent.putExtra("groupNAME_intent", group.getName() != null ? group.getName() : "Mensagem do grupo");
            intent.putExtra("groupJOINLINK_intent", group.getJoin_link());
            this.adapter.context.startActivity(intent);
        }

        @Override
        public void onSuccess(DocumentSnapshot snapshot) {
            DebugLog.log("FIRESTORE66666666", "onEvent-8");
            DebugLog.log("FIRESTORE14546", "listener1 triggered!!!");
            DebugLog.log("FIRESTORE545121", "(1) mContentGroup.size(): " + this.adapter.groups.size());
            DebugLog.log("FIRESTORE545121", "(1) total listeners: " + (this.adapter.groupInfoListeners.size() + this.adapter.userGroupListeners.size()));
            if (snapshot != null) {
                Group group = snapshot.toObject(Group.class);
                if (group != null) {
                    int isAdmin = 0;
                    Collection<GroupMember> admins = group.getAdmins().values();
                    SocialChatActivity.ensureUserIdentity(this.adapter.context);
                    for (GroupMember groupMember : admins) {
                        if (groupMember != null && groupMember.getUserID().equals(MasterApplication.encryptedUserKey)) {
                            isAdmin = 1;
                            break;
                        }
                    }
                    GroupListAdapter.GroupViewHolder.getOnlineIcon(this.holder).setOnClickListener(view -> {
                        this.onGroupClick(position, group, this.holder, view);
                    });
                    GroupListAdapter.GroupViewHolder.getGroupLayout(this.holder).setOnLongClickListener(view -> {
                        return this.onGroupLongClick(position, group, this.holder, view);
                    });
                    String lastMessage = group.getLast_message();
                    if (Locale.getDefault().getDisplayLanguage().equals("English")) {
                        if (lastMessage.equals("Grupo criado")) {
                            lastMessage = this.adapter.context.getString(R.string.group_created);
                        } else if (lastMessage.equals("O próprio usuário cancelou o alerta")) {
                            lastMessage = this.adapter.context.getString(R.string.own_user_cancelled_alert);
                        }
                    }
                    GroupListAdapter.GroupViewHolder.getLastMsg(this.holder).setText(lastMessage);
                    DebugLog.log("FIRESTORE45457878778", "set lastmsg 4");
                    if (isAdmin != 0 && group.getPending_approvals() != null && group.getPending_approvals().values() != null) {
                        Collection<GroupMember> collection = group.getPending_approvals().values();
                        if (collection.size() > 0) {
                            GroupListAdapter.GroupViewHolder.getPendingFrame(this.holder).setVisibility(View.VISIBLE);
                            GroupListAdapter.GroupViewHolder.getPendingCount(this.holder).setText(String.valueOf(collection.size()));
                            GroupListAdapter.GroupViewHolder.getPendingFrame(this.holder).setOnClickListener(new PendingApprovalsClickListener(this));
                        } else {
                            GroupListAdapter.GroupViewHolder.getPendingFrame(this.holder).setVisibility(View.GONE);
                        }
                    } else {
                        GroupListAdapter.GroupViewHolder.getPendingFrame(this.holder).setVisibility(View.GONE);
                    }
                    if (group.getName() != null) {
                        GroupListAdapter.GroupViewHolder.getGroupName(this.holder).setText(group.getName());
                    } else {
                        GroupListAdapter.GroupViewHolder.getGroupName(this.holder).setText("");
                    }
                    if (group.getPic_name() != null && !group.getPic_name().equals("")) {
                        String picPrefix = new String(Base64.decode(MainActivity.sS3GroupsPath(), Base64.URL_SAFE));
                        DebugLog.log("REALTIMEDBBB", "picName loading: " + picPrefix + group.getPic_name() + " from " + group.getName());
                        ((RequestBuilder) Glide.with(this.adapter.context.getApplicationContext()).load(picPrefix + group.getPic_name()).placeholder(R.drawable.ic_group_icon_hands_blue)).into(this.holder.groupPic);
                    } else {
                        this.holder.groupPic.setImageDrawable(this.adapter.context.getDrawable(MasterApplication.countryCode.equals("us") ? R.drawable.ic_group_default_pic_usa : R.drawable.ic_group_icon_hands_blue));
                    }
                    if (this.muted) {
                        GroupListAdapter.GroupViewHolder.getMutedIcon(this.holder).setVisibility(View.VISIBLE);
                    } else {
                        GroupListAdapter.GroupViewHolder.getMutedIcon(this.holder).setVisibility(View.GONE);
                    }
                    String lastMessageText = group.getLast_message();
                    if (Locale.getDefault().getDisplayLanguage().equals("English")) {
                        if (lastMessage.equals("Grupo criado")) {
                            GroupListAdapter.GroupViewHolder.getLastMsg(this.holder).setText(this.adapter.context.getString(R.string.group_created));
                        } else if (lastMessage.equals("O próprio usuário cancelou o alerta")) {
                            GroupListAdapter.GroupViewHolder.getLastMsg(this.holder).setText(this.adapter.context.getString(R.string.own_user_cancelled_alert));
                        }
                    } else {
                        GroupListAdapter.GroupViewHolder.getLastMsg(this.holder).setText(lastMessageText);
                    }
                    DebugLog.log("FIRESTORE45457878778", "set lastmsg 5");
                    GroupListAdapter.GroupViewHolder.getGroupLayout(this.holder).setOnClickListener(view -> {
                        this.openGroupChat(this.groupId, group, view);
                    });
                    GroupListAdapter.GroupViewHolder.getLoadingBar(this.holder).setVisibility(View.GONE);
                }
            }
        }

        /** Click handler for the pending approvals badge; does nothing. */
        static class PendingApprovalsClickListener implements View.OnClickListener {
            final GroupSnapshotListener listener;

            PendingApprovalsClickListener(GroupSnapshotListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
            }
        }
    }
}
