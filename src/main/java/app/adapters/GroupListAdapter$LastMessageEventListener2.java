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

/** Alternate listener for last message snapshot events. */
class GroupListAdapter$LastMessageEventListener2 implements EventListener<QuerySnapshot> {
	final GroupListAdapter adapter;
	final GroupListAdapter.GroupViewHolder holder;
	final Long[] totalCount;
	final Long[] seenCount;

	GroupListAdapter$LastMessageEventListener2(GroupListAdapter adapter, GroupListAdapter.GroupViewHolder holder, Long[] totalCount, Long[] seenCount) {
		this.adapter = adapter;
		this.holder = holder;
		this.totalCount = totalCount;
		this.seenCount = seenCount;
	}

	@Override
	public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
		DebugLog.log("FIRESTORE66666666", "onEvent-6");
		if (queryDocumentSnapshots != null) {
			if (queryDocumentSnapshots.getDocuments().size() > 0 && queryDocumentSnapshots.getDocuments().get(0) != null) {
				DocumentSnapshot doc = queryDocumentSnapshots.getDocuments().get(0);
				ChatMessage chatMessage = doc.toObject(ChatMessage.class);
				if (chatMessage != null && chatMessage.getFromUserName() != null) {
					int type = chatMessage.getType();
					String messageText = "";
					if ((type == 2 || type == 3 || type == 12 || type == 13 || type == 25 || type == 26 || type == 27 || type == 28) && chatMessage.getContent1() != null) {
						messageText = chatMessage.getFromUserName() + ": " + chatMessage.getContent1();
					} else if ((type == 5 || type == 6) && chatMessage.getContent3() != null) {
						messageText = chatMessage.getFromUserName() + ": 🎤 " + chatMessage.getContent3();
					}
					if (!messageText.equals("")) {
						if (Locale.getDefault().getDisplayLanguage().equals("English")) {
							if (messageText.equals("Grupo criado")) {
								messageText = this.adapter.context.getString(R.string.group_created);
							} else if (messageText.equals("O próprio usuário cancelou o alerta")) {
								messageText = this.adapter.context.getString(R.string.own_user_cancelled_alert);
							}
						}
						GroupListAdapter.GroupViewHolder.getLastMsg(this.holder).setText(messageText);
					}
					DebugLog.log("FIRESTORE45457878778", "set lastmsg 1");
					if (chatMessage.getTimestampp() != null) {
						long timestamp = chatMessage.getTimestampp().getTime();
						if (timestamp > 0) {
							GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setVisibility(View.VISIBLE);
							Date msgDate = new Date(timestamp);
							Calendar today = Calendar.getInstance();
							today.add(6, 0);
							Calendar msgCal = Calendar.getInstance();
							msgCal.setTime(msgDate);
							if (today.get(1) == msgCal.get(1) && today.get(6) == msgCal.get(6)) {
								String pattern = MasterApplication.countryCode.equals("us") ? "hh:mm aaa" : "HH:mm";
								String timeText = new SimpleDateFormat(pattern).format(msgDate);
								GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setText(timeText);
								DebugLog.log("FIRESTORE654578", "setText 22");
							} else {
								Calendar.getInstance();
								today.add(6, -1);
								Calendar.getInstance();
								msgCal.setTime(msgDate);
								if (today.get(1) == msgCal.get(1) && today.get(6) == msgCal.get(6)) {
									String pattern = MasterApplication.countryCode.equals("us") ? "hh:mm aaa" : "HH:mm";
									String timeText = new SimpleDateFormat(pattern).format(msgDate);
									GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setText(this.adapter.context.getString(R.string.Yesterday) + " " + timeText);
									DebugLog.log("FIRESTORE654578", "setText 23");
								} else {
									String pattern = MasterApplication.countryCode.equals("us") ? ((SimpleDateFormat) DateFormat.getDateFormat(this.adapter.context)).toLocalizedPattern() : "dd/MM/yyyy";
									String datePart = new SimpleDateFormat(pattern).format(msgDate);
									GroupListAdapter.GroupViewHolder.getLastMsgTime(this.holder).setText(datePart);
									DebugLog.log("FIRESTORE654578", "setText 24");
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
			this.totalCount[0] = (long) queryDocumentSnapshots.getDocuments().size();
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
