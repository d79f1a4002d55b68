package app.adapters;

import android.text.format.DateFormat;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import app.data.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.log.DebugLog;

/** Updates last message and timestamps for a group. */
class GroupListAdapter$LastMessageEventListener implements EventListener<QuerySnapshot> {
	final GroupListAdapter adapter;
	final GroupListAdapter.GroupViewHolder holder;
	final Long[] totalCount;
	final Long[] seenCount;

	GroupListAdapter$LastMessageEventListener(GroupListAdapter adapter, GroupListAdapter.GroupViewHolder holder, Long[] totalCount, Long[] seenCount) {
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
							calToday.add(6, 0);
							Calendar calMsg = Calendar.getInstance();
							calMsg.setTime(messageDate);
							if (calToday.get(1) == calMsg.get(1) && calToday.get(6) == calMsg.get(6)) {
								String pattern = MasterApplication.countryCode.equals("us") ? "hh:mm aaa" : "HH:mm";
								String timeText = new SimpleDateFormat(pattern).format(messageDate);
								GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setText(timeText);
								DebugLog.log("FIRESTORE654578", "setText 7");
							} else {
								Calendar.getInstance();
								calToday.add(6, -1);
								Calendar.getInstance();
								calMsg.setTime(messageDate);
								if (calToday.get(1) == calMsg.get(1) && calToday.get(6) == calMsg.get(6)) {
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
