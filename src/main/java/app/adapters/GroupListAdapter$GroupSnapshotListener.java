package app.adapters;

import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.SocialChatActivity;

import app.data.Group;
import app.data.GroupMember;

import java.util.Collection;
import java.util.Locale;

import app.log.DebugLog;

/** Handles group snapshot updates and binds data to the holder. */
class GroupListAdapter$GroupSnapshotListener implements OnSuccessListener<DocumentSnapshot> {
	final GroupListAdapter adapter;
	final GroupListAdapter.GroupViewHolder holder;
	final int position;
	final boolean muted;
	final String groupId;

	GroupListAdapter$GroupSnapshotListener(GroupListAdapter adapter, GroupListAdapter.GroupViewHolder holder, int position, boolean muted, String groupId) {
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
						GroupListAdapter.GroupViewHolder.getPendingFrame(this.holder).setOnClickListener(new GroupListAdapter$GroupSnapshotListener$PendingApprovalsClickListener(this));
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
}
