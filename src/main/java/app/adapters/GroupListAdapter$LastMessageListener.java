package app.adapters;

import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.galroren.rebu.R;

import app.data.ChatMessage;

import java.util.Locale;

import app.log.DebugLog;

/** Binds last message summary for a group. */
class GroupListAdapter$LastMessageListener implements OnSuccessListener<QuerySnapshot> {
	final GroupListAdapter adapter;
	final GroupListAdapter.GroupViewHolder holder;
	final Long[] totalCount;
	final Long[] seenCount;

	GroupListAdapter$LastMessageListener(GroupListAdapter adapter, GroupListAdapter.GroupViewHolder holder, Long[] totalCount, Long[] seenCount) {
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
