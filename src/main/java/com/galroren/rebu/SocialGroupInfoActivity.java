/*
 * Shows a group's details from live Firestore snapshots keyed by groupId, and lets the user mute
 * the group, edit the description, open the edit and share screens, or leave. onCreate reads the
 * launching intent, then registers up to three snapshot listeners. entryListener feeds
 * updateAdminViews, which tracks whether the current user is in the admins map. adminListener
 * feeds bindGroupInfo, which fills the header and both lists, and groupListener feeds
 * loadDescription for admins only. Leaving runs checkLeaveGroup, the leave checks, showLeaveDialog
 * and then leaveGroup's batched write, and edited values go back to the caller on back.
 */
package com.galroren.rebu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.data.ChatMessage;
import app.data.Group2;
import app.data.UserStatus;
import app.data.GroupMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.data2.AppHelper;

import strings.StringDecoder;

import app.log.DebugLog;

import app.adapters.MemberAdapter;
import app.adapters.GroupMembersAdapter;

/**
 * Keeps the latest group values in fields so that returnGroupResult and onBackPressed can send
 * back whatever the listeners and child screens last set.
 */
public class SocialGroupInfoActivity extends AppCompatActivity {

	/**
	 * onCreate overwrites these defaults with intent extras; getStringExtra returns null for a
	 * missing extra, so after onCreate these fields can be null.
	 */
	String groupId = StringDecoder.decode(-673697234497102L);
	String groupName = StringDecoder.decode(-673701529464398L);
	String groupDescr = StringDecoder.decode(-673705824431694L);
	/**
	 * Set from each bindGroupInfo snapshot and from a changed picture returned by the edit screen;
	 * it is null until the first snapshot arrives, so a screen opened before then receives null.
	 */
	String picName;
	String groupTag = StringDecoder.decode(-673710119398990L);
	/**
	 * Starts from the intent and is then kept current by updateAdminViews; bindGroupInfo needs
	 * both this field and its own admins check to be true before it marks rows as admin-viewed.
	 */
	boolean isAdmin = false;
	/**
	 * Mirrors the switch and changes as soon as the switch does, without waiting for the Firestore
	 * write; it is returned to the caller.
	 */
	boolean isSilent = false;

	/**
	 * onDestroy removes every registration; startGroupListener and startAdminListener each remove
	 * their previous registration first, so calling them again never stacks listeners.
	 */
	ListenerRegistration groupListener, entryListener, adminListener;

	/**
	 * Created lazily through AppHelper.initFirestore by each method that needs it, with
	 * restoreSessionState called after each such check.
	 */
	FirebaseFirestore firestore;

	TextView groupNameView, createdView, memberCountView, adminCountView;
	Button applyButton;
	EditText descriptionEdit;
	ImageView backButton, editNameIcon, adminMsgIcon;
	CircularImageView groupPicView;
	RecyclerView adminsList, membersList;
	MemberAdapter adminsAdapter;
	GroupMembersAdapter membersAdapter;
	LinearLayout adminMsgLayout, leaveGroupLayout;
	FrameLayout shareLinkLayout;
	Switch silentSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_group_info);

		groupNameView = findViewById(R.id.tvGroupName);
		createdView = findViewById(R.id.tvCreated);
		groupPicView = findViewById(R.id.ivGroupPic);
		backButton = findViewById(R.id.btnBack);
		silentSwitch = findViewById(R.id.swSilent);
		memberCountView = findViewById(R.id.tvMemberQuant);
		adminCountView = findViewById(R.id.tvAdminQuant);
		descriptionEdit = findViewById(R.id.etSearchDescr);
		applyButton = findViewById(R.id.btApply);
		adminMsgIcon = findViewById(R.id.ivAdminMsgInfo);
		editNameIcon = findViewById(R.id.ivEditName);
		adminMsgLayout = findViewById(R.id.llAdminMsg);
		adminsList = findViewById(R.id.rvAdmins); // init recycler view
		adminsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		adminsAdapter = new MemberAdapter(SocialGroupInfoActivity.this);
		adminsList.setAdapter(adminsAdapter);
		leaveGroupLayout = findViewById(R.id.llLeaveGroup);
		shareLinkLayout = findViewById(R.id.flShareLink);
		membersList = findViewById(R.id.rvMembers); // init recycler view
		membersList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		membersAdapter = new GroupMembersAdapter(SocialGroupInfoActivity.this);
		membersList.setAdapter(membersAdapter);

		// get the Intent at hand at this instant and catch it to a local Intent var
		Intent callingIntent = getIntent();
		// The screen needs the required extra; without it the else branch finishes the activity
		// and registers no listener or click handler beyond the adapters.
		if (callingIntent != null && callingIntent.getStringExtra(StringDecoder.decode(-673796018744910L)) != null) {

			adminMsgIcon.setOnClickListener(view -> showGroupInfoDialog(view));

			// catch the group id delivered
			groupId = callingIntent.getStringExtra(StringDecoder.decode(-673851853319758L));
			// catch the group name delivered
			groupName = callingIntent.getStringExtra(StringDecoder.decode(-673907687894606L));
			// catch the group description delivered
			groupDescr = callingIntent.getStringExtra(StringDecoder.decode(-673972112404046L));
			// catch the group tag delivered
			groupTag = callingIntent.getStringExtra(StringDecoder.decode(-674036536913486L));
			// catch whether the user is admin and set layout attributes accordingly
			isAdmin = callingIntent.getBooleanExtra(StringDecoder.decode(-674088076521038L), false);
			// get silent flag
			boolean silent = callingIntent.getBooleanExtra(StringDecoder.decode(-674143911095886L), false);
			// The switch is set before its change listener is attached further down, so restoring
			// the saved state does not write to Firestore.
			silentSwitch.setChecked(silent);
			isSilent = silent;
			// Admin-only controls are shown or hidden here from the intent value; updateAdminViews
			// later applies the same visibility from live data.
			if (isAdmin) {
				shareLinkLayout.setVisibility(View.VISIBLE);
				adminMsgLayout.setVisibility(View.VISIBLE);
				editNameIcon.setVisibility(View.VISIBLE);
				// startAdminListener runs before the Firestore lookup below, so it relies on its
				// own lazy initialisation of firestore.
				startAdminListener();
			} else {
				shareLinkLayout.setVisibility(View.GONE);
				adminMsgLayout.setVisibility(View.GONE);
				editNameIcon.setVisibility(View.GONE);
			}

			editNameIcon.setOnClickListener(view -> openEditGroup(view));

			// get firebase firestore instance
			AppHelper master = AppHelper.getInstance();
			if (firestore == null) firestore = master.initFirestore(getApplicationContext());
			master.restoreSessionState(getApplicationContext());

			// add real-time listener to update group admins
			entryListener = firestore.collection(StringDecoder.decode(-674212630572622L)).document(groupId).addSnapshotListener((snapshot, e) -> updateAdminViews(snapshot, e)); // setup the snapshot listener

			// Any text change enables Apply, including the setText in loadDescription;
			// loadDescription disables the button right after setting the text, so the server
			// value alone does not count as an edit.
			descriptionEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					applyButton.setEnabled(true);
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// master is the AppHelper fetched above; saveDescription reuses it for its own lazy
			// Firestore initialisation.
			applyButton.setOnClickListener(view -> saveDescription(master, view));

			DebugLog.log(StringDecoder.decode(-674294234951246L), StringDecoder.decode(-674341479591502L) + groupDescr);

			// Opens the share screen with the current fields; its result returns to
			// onActivityResult under request code 5478 and can replace groupDescr.
			shareLinkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent editIntent = new Intent(SocialGroupInfoActivity.this, SocialShareLinkActivity.class);
					DebugLog.log(StringDecoder.decode(-643078412643918L), StringDecoder.decode(-643125657284174L) + groupDescr);
					editIntent.putExtra(StringDecoder.decode(-643220146564686L), groupId);
					editIntent.putExtra(StringDecoder.decode(-643254506303054L), groupDescr);
					editIntent.putExtra(StringDecoder.decode(-643297455976014L), groupName);
					editIntent.putExtra(StringDecoder.decode(-643340405648974L), picName);
					editIntent.putExtra(StringDecoder.decode(-643379060354638L), isSilent);
					startActivityForResult(editIntent, 5478);
				}
			});

			// Leaving starts with a check against the cached group document rather than with the
			// dialog, so a sole admin can be stopped first.
			leaveGroupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkLeaveGroup(MasterApplication.encryptedUserKey, groupId);
				}
			});

			silentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					// b is the new checked state; both branches write it to the user's per-group
					// document keyed by groupId and mirror it in isSilent, and the result of
					// update() is not observed.
					if (b) {

						AppHelper master = AppHelper.getInstance();
						if (firestore == null) firestore = master.initFirestore(getApplicationContext());
						master.restoreSessionState(getApplicationContext());
						// Runs before the document path is built from
						// MasterApplication.encryptedUserKey.
						SocialChatActivity.ensureUserIdentity(getApplicationContext());

						DocumentReference change = firestore.collection(StringDecoder.decode(-598496652111438L)).document(MasterApplication.encryptedUserKey).collection(StringDecoder.decode(-598543896751694L)).document(groupId);
						Map<String, Object> updates = new HashMap<>();
						updates.put(StringDecoder.decode(-598573961522766L), true);
						change.update(updates);
						isSilent = true;

					} else {

						AppHelper master = AppHelper.getInstance();
						if (firestore == null) firestore = master.initFirestore(getApplicationContext());
						master.restoreSessionState(getApplicationContext());
						SocialChatActivity.ensureUserIdentity(getApplicationContext());

						DocumentReference change = firestore.collection(StringDecoder.decode(-598612616228430L)).document(MasterApplication.encryptedUserKey).collection(StringDecoder.decode(-598659860868686L)).document(groupId);
						Map<String, Object> updates = new HashMap<>();
						updates.put(StringDecoder.decode(-598689925639758L), false);
						change.update(updates);
						isSilent = false;
					}
				}
			});

			// Unlike groupListener, the bindGroupInfo listener is registered for every user, admin
			// or not.
			startGroupListener();

			// The on-screen back arrow returns the same extras as the system back in
			// onBackPressed.
			backButton.setOnClickListener(view -> returnGroupResult(view));

		} else {
			// finish this activity
			SocialGroupInfoActivity.this.finish();
		}
	}

	/**
	 * Packs the latest description, name, picture name and silent flag into a RESULT_OK intent and
	 * finishes; the view parameter is unused.
	 */
	private void returnGroupResult(View view) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(StringDecoder.decode(-677352251665998L), groupDescr);
		returnIntent.putExtra(StringDecoder.decode(-677395201338958L), groupName);
		returnIntent.putExtra(StringDecoder.decode(-677438151011918L), picName);
		returnIntent.putExtra(StringDecoder.decode(-677476805717582L), isSilent);
		DebugLog.log(StringDecoder.decode(-677515460423246L), StringDecoder.decode(-677562705063502L) + groupDescr);
		// restrict the intent to this app
		returnIntent.setPackage(SocialGroupInfoActivity.this.getPackageName());
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Re-registers the bindGroupInfo listener; updateAdminViews calls this when the user's admin
	 * status flips, so both lists are rebuilt with the new admin-viewing flags.
	 */
	public void startGroupListener() {
		AppHelper master = AppHelper.getInstance();
		if (firestore == null) firestore = master.initFirestore(getApplicationContext());
		master.restoreSessionState(getApplicationContext());
		// drop the previous listener before registering a new one
		if (adminListener != null) {
			adminListener.remove();
		}
		adminListener = firestore.collection(StringDecoder.decode(-674397314166350L)).document(groupId).addSnapshotListener((snapshot, e) -> bindGroupInfo(snapshot, e)); // setup the snapshot listener
	}

	/**
	 * Fills the description box from the group's entry message; when the snapshot is null nothing
	 * changes, and e is not otherwise used.
	 */
	private void loadDescription(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
		DebugLog.log(StringDecoder.decode(-678705166364238L), StringDecoder.decode(-678782475775566L));
		DebugLog.log(StringDecoder.decode(-678825425448526L), StringDecoder.decode(-678876965056078L));
		if (snapshot != null) {
			Group2 group = snapshot.toObject(Group2.class);
			if (group != null) {
				// get its description
				String descr = group.getEntry_msg();
				descriptionEdit.setText(descr);
				// Must follow setText, because setText fires the TextWatcher, which enables Apply.
				applyButton.setEnabled(false);
			}
		}
	}

	/**
	 * Hides the keyboard, then writes the edit box text to one field of the group document. Apply
	 * stays as it is until a callback runs: onDescrSaved disables it, and onDescrSaveFailed keeps
	 * it enabled for a retry.
	 */
	private void saveDescription(AppHelper master, View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-677614244671054L));
		if (imm != null) {
			imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0); // hide keyboard
		}

		if (firestore == null) firestore = master.initFirestore(getApplicationContext());
		master.restoreSessionState(getApplicationContext());

		// update document in the server
		DocumentReference change = firestore.collection(StringDecoder.decode(-677670079245902L)).document(groupId);
		Map<String, Object> updates = new HashMap<>();
		updates.put(StringDecoder.decode(-677751683624526L), descriptionEdit.getText().toString());
		change.update(updates)
			.addOnSuccessListener(aVoid -> onDescrSaved(aVoid))
			.addOnFailureListener(e -> onDescrSaveFailed(e));
	}

	/**
	 * Disabling Apply and clearing focus mark the box as matching the server again; the next
	 * keystroke enables the button again.
	 */
	private void onDescrSaved(Void aVoid) {
		Toast.makeText(SocialGroupInfoActivity.this, getString(R.string.msg_su_mod), Toast.LENGTH_LONG).show();
		applyButton.setEnabled(false);
		descriptionEdit.clearFocus();
	}

	private void onDescrSaveFailed(Exception e) {
		Toast.makeText(SocialGroupInfoActivity.this, getString(R.string.fail_try_again) + StringDecoder.decode(-677794633297486L), Toast.LENGTH_LONG).show();
		applyButton.setEnabled(true);
	}

	/**
	 * Starts the edit screen with request code 4781; onActivityResult takes only the returned name
	 * and picture under that code.
	 */
	private void openEditGroup(View view) {
		Intent editIntent = new Intent(SocialGroupInfoActivity.this, SocialEditGroupActivity.class);
		editIntent.putExtra(StringDecoder.decode(-678550547541582L), groupId);
		editIntent.putExtra(StringDecoder.decode(-678584907279950L), groupName);
		editIntent.putExtra(StringDecoder.decode(-678627856952910L), picName);
		editIntent.putExtra(StringDecoder.decode(-678666511658574L), isSilent);
		startActivityForResult(editIntent, 4781);
	}

	/**
	 * Decides admin status by looking up the current user's key in the live admins map. When the
	 * status differs from isAdmin, startGroupListener re-registers bindGroupInfo; for example,
	 * isAdmin false with the user now in admins gives a restart, then isAdmin becomes true. A null
	 * snapshot or a document that maps to no group changes nothing.
	 */
	private void updateAdminViews(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
		DebugLog.log(StringDecoder.decode(-677816108133966L), StringDecoder.decode(-677893417545294L));
		DebugLog.log(StringDecoder.decode(-677936367218254L), StringDecoder.decode(-677987906825806L));
		if (snapshot != null) {
			// make sure the user identity is loaded
			SocialChatActivity.ensureUserIdentity(getApplicationContext());
			// get group object
			Group2 group = snapshot.toObject(Group2.class);
			if (group == null) return;
			GroupMember foundAdmin = group.getAdmins().get(MasterApplication.encryptedUserKey);
			if (foundAdmin != null) {
				if (! isAdmin)
				{
					DebugLog.log(StringDecoder.decode(-678030856498766L), StringDecoder.decode(-678065216237134L));
					startGroupListener();
				}
				isAdmin = true;
				shareLinkLayout.setVisibility(View.VISIBLE);
				adminMsgLayout.setVisibility(View.VISIBLE);
				editNameIcon.setVisibility(View.VISIBLE);
				// Called on every snapshot while the user is an admin; startAdminListener removes
				// its previous registration first, so only one description listener stays active.
				startAdminListener();
			} else {
				if (isAdmin)
				{
					DebugLog.log(StringDecoder.decode(-678292849503822L), StringDecoder.decode(-678327209242190L));
					startGroupListener();
				}
				isAdmin = false;
				shareLinkLayout.setVisibility(View.GONE);
				adminMsgLayout.setVisibility(View.GONE);
				editNameIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Registers groupListener so the description box follows the server. Only admins reach this,
	 * either from onCreate when the intent says so or from updateAdminViews.
	 */
	private void startAdminListener() {
		AppHelper master = AppHelper.getInstance();
		if (firestore == null) firestore = master.initFirestore(getApplicationContext());
		master.restoreSessionState(getApplicationContext());
		// drop the previous listener before registering a new one
		if (groupListener != null) {
			groupListener.remove();
		}
		groupListener = firestore.collection(StringDecoder.decode(-673714414366286L)).document(groupId).addSnapshotListener((snapshot, e) -> loadDescription(snapshot, e));
	}

	/**
	 * Rebuilds the screen from one group snapshot: name, creation time, picture and counts, then
	 * both adapters are cleared and refilled from copies of the admins and members maps. picName
	 * follows the server value even when it is null.
	 */
	private void bindGroupInfo(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
		DebugLog.log(StringDecoder.decode(-676914165001806L), StringDecoder.decode(-676991474413134L));
		DebugLog.log(StringDecoder.decode(-677038719053390L), StringDecoder.decode(-677090258660942L));
		if (snapshot != null) {
			Group2 group = snapshot.toObject(Group2.class);
			if (group != null) {
				// set group pic name
				picName = group.getPic_name();
				// fill in the group info
				if (group.getName() != null) {
					groupNameView.setText(group.getName());
					groupNameView.setVisibility(View.VISIBLE);
				}
				// A missing or non-positive creation time hides the line with INVISIBLE, which
				// keeps its space in the layout.
				if (group.getCreation() != null && group.getCreation().getTime() > 0) {
					long creationTime = 0;
					if (group.getCreation().getTime() > 0) {
						creationTime = group.getCreation().getTime();
					}
					if (creationTime > 0) {
						Date opDate = new Date(creationTime);
						Calendar targetCal = Calendar.getInstance();
						targetCal.setTime(opDate);
						// build a date and time format
						String pattern = StringDecoder.decode(-677133208333902L);
						// The default pattern is replaced by the device's localized date pattern
						// only when MasterApplication.statusA matches; the cast relies on
						// DateFormat.getDateFormat returning a SimpleDateFormat.
						if (MasterApplication.statusA.equals(StringDecoder.decode(-677180452974158L))) {
							// get the device's date format
							java.text.DateFormat dateFormat = DateFormat.getDateFormat(SocialGroupInfoActivity.this);
							// get local date pattern by passing a date format
							SimpleDateFormat sdf = (SimpleDateFormat) dateFormat;
							// set the pattern
							pattern = sdf.toLocalizedPattern();
						}
						String timePattern;
						if (MasterApplication.statusA.equals(StringDecoder.decode(-677193337876046L))) {
							timePattern = StringDecoder.decode(-677206222777934L);
						} else {
							timePattern = StringDecoder.decode(-677262057352782L);
						}
						// The date and time patterns are joined into one SimpleDateFormat, which
						// formats the creation instant in the device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat(pattern + timePattern);
						String timeStartStr = sdf.format(opDate);
						createdView.setText(getString(R.string.founded_in) + StringDecoder.decode(-677300712058446L) + timeStartStr);
						createdView.setVisibility(View.VISIBLE);
					}
				} else {
					createdView.setVisibility(View.INVISIBLE);
				}
				// read group pic from S3
				if (group.getPic_name() != null) {
					// set image loading from S3
					String s3URL = MainActivity.sS3GroupsPath();
					// On every snapshot, the stored groups path is decoded as URL-safe Base64
					// before the picture name is appended to form the URL that Glide loads.
					byte[] data = Base64.decode(s3URL, Base64.URL_SAFE);
					s3URL = new String(data);
					// The placeholder shows while loading; the same statusA comparison picks the
					// default icon here and in the no-picture branch.
					Glide.with(SocialGroupInfoActivity.this.getApplicationContext()).load(s3URL + group.getPic_name()).placeholder(MasterApplication.statusA.equals(StringDecoder.decode(-677309301993038L)) ? R.drawable.ic_group_default_pic_usa : R.drawable.ic_group_icon_hands_blue).into(groupPicView);
				} else {
					groupPicView.setImageDrawable(ContextCompat.getDrawable(SocialGroupInfoActivity.this, MasterApplication.statusA.equals(StringDecoder.decode(-677322186894926L)) ? R.drawable.ic_group_default_pic_usa : R.drawable.ic_group_icon_hands_blue));
				}
				// set admin count
				if (group.getAdmins().size() > 1) {
					// Only the label follows the admin count: more than one admin selects the
					// plural, and zero or one the singular; no number is shown.
					adminCountView.setText(getString(R.string.admins));
				} else {
					adminCountView.setText(getString(R.string.admin));
				}
				// set member count
				if (group.getMembers().size() > 1) {
					// The count goes before the label; for example, 3 members gives "3", the
					// separator string and the plural label, while 1 or 0 members take the
					// singular label.
					memberCountView.setText(String.valueOf(group.getMembers().size()) + StringDecoder.decode(-677335071796814L) + getString(R.string.members));
				} else {
					memberCountView.setText(String.valueOf(group.getMembers().size()) + StringDecoder.decode(-677343661731406L) + getString(R.string.member_));
				}
				// clear the adapter data
				adminsAdapter.clearMembers();
				// Both adapters are emptied on every snapshot because each snapshot carries the
				// full maps; without this, each update would append duplicate rows.
				membersAdapter.clearMembers();
				// add admins to the list
				Map<String, GroupMember> members = group.getAdmins();
				// flag to determine if the current user is an admin
				boolean isCurrentUserAdmin = false;
				// determine if the current user is an admin before users are added
				for (Map.Entry<String, GroupMember> entry : members.entrySet()) {
					// Matching uses each admin's stored userID field, not the map key that
					// updateAdminViews uses; entries with a null value, or a null current key, are
					// skipped.
					if (entry != null && entry.getValue() != null && MasterApplication.encryptedUserKey != null) {
						// check if the current user is in this group
						if (entry.getValue().getUserID().equals(MasterApplication.encryptedUserKey)) {
							// set flag to true
							isCurrentUserAdmin = true;
							// exit
							break;
						}
					}
				}
				// no admin controls while local writes are still pending
				if (snapshot.getMetadata().hasPendingWrites()) {
					// While local writes are pending, rows for this snapshot get no admin actions.
					isCurrentUserAdmin = false;
				}
				// iterate over group
				for (Map.Entry<String, GroupMember> entry : members.entrySet()) {
					// A fresh GroupMember is built for each entry, so the adapter never receives
					// the snapshot's own objects, and fields not copied keep their defaults.
					GroupMember member = new GroupMember();
					if (entry.getValue().getName() != null) {
						member.setName(entry.getValue().getName());
					}
					if (entry.getValue().getPic_name() != null) {
						member.setPic_name(entry.getValue().getPic_name());
					}
					if (entry.getValue().getMember_since() != null && entry.getValue().getMember_since().getTime() > 0) {
						member.setMember_since(entry.getValue().getMember_since());
					}
					// add system set user color to the name if it exists
					if (entry.getValue().getName_color() > - 1) {
						// Reached for colors of 0 and up; -1 or lower leaves the default color.
						member.setName_color(entry.getValue().getName_color());
					}
					// The current user's row gets no userID, which sets it apart from other users'
					// rows in the adapter.
					if (entry.getValue().getUserID() != null && !entry.getValue().getUserID().equals(MasterApplication.encryptedUserKey)) {
						member.setUserID(entry.getValue().getUserID());
					}
					// Rows get admin actions only when this snapshot and isAdmin agree, and only
					// then is the group id attached; for example, isAdmin true with the user
					// missing from this snapshot's admins gives plain rows.
					if (isCurrentUserAdmin && isAdmin) {
						member.setIsAdminViewing(true);
						member.setGroupIdViewing(groupId);
					} else {
						member.setIsAdminViewing(false);
					}
					// add member to adapter
					adminsAdapter.addMember(member);
				}
				// add members to the list
				members = group.getMembers();
				// iterate over group
				for (Map.Entry<String, GroupMember> entry : members.entrySet()) {
					// The member loop repeats the admin copy rules, so a user listed in both maps
					// appears in both lists.
					GroupMember member = new GroupMember();
					if (entry.getValue().getName() != null) {
						member.setName(entry.getValue().getName());
					}
					if (entry.getValue().getPic_name() != null) {
						member.setPic_name(entry.getValue().getPic_name());
					}
					if (entry.getValue().getMember_since() != null) {
						if (entry.getValue().getMember_since().getTime() > 0) {
							member.setMember_since(entry.getValue().getMember_since());
						}
					}
					// add system set user color to the name if it exists
					if (entry.getValue().getName_color() > - 1) {
						member.setName_color(entry.getValue().getName_color());
					}
					if (entry.getValue().getUserID() != null && !entry.getValue().getUserID().equals(MasterApplication.encryptedUserKey)) {
						member.setUserID(entry.getValue().getUserID());
					}
					if (isCurrentUserAdmin && isAdmin) {
						member.setIsAdminViewing(true);
						member.setGroupIdViewing(groupId);
					} else {
						member.setIsAdminViewing(false);
					}
					// add member to adapter
					membersAdapter.addMember(member);
				}
				// One full refresh per adapter follows the bulk refill.
				adminsAdapter.notifyDataSetChanged();
				membersAdapter.notifyDataSetChanged();
				adminsList.invalidate();
				membersList.invalidate();
				adminsList.postInvalidate();
				membersList.postInvalidate();
			}
		}
	}

	/**
	 * Handles two request codes: 4781 from openEditGroup takes the name and a changed picture, and
	 * 5478 from the share screen takes the description. resultCode is only logged, so a result
	 * carrying the expected extra is used whatever its code, and other requests are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// log to debug console
		DebugLog.log(StringDecoder.decode(-676162545725006L), StringDecoder.decode(-676209790365262L) + requestCode);
		DebugLog.log(StringDecoder.decode(-676269919907406L), StringDecoder.decode(-676317164547662L) + resultCode);

		// check if this is the expected result
		if (requestCode == 4781 && data != null && data.getStringExtra(StringDecoder.decode(-676372999122510L)) != null) {
			groupName = data.getStringExtra(StringDecoder.decode(-676415948795470L));
			String currPicName = data.getStringExtra(StringDecoder.decode(-676458898468430L));
			// The picture reloads only for a non-null name that differs from picName and from one
			// excluded value; otherwise neither groupNameView nor the image changes here, though
			// groupName already holds the new name.
			if (currPicName != null && ! currPicName.equals(picName) && ! currPicName.equals(StringDecoder.decode(-676497553174094L))) {
				picName = currPicName;
				groupNameView.setText(groupName);
				String s3URL = MainActivity.sS3GroupsPath();
				byte[] data2 = Base64.decode(s3URL, Base64.URL_SAFE);
				s3URL = new String(data2);
				if (picName != null && ! picName.equals(StringDecoder.decode(-676501848141390L))) {
					Glide.with(SocialGroupInfoActivity.this.getApplicationContext()).load(s3URL + picName).placeholder(MasterApplication.statusA.equals(StringDecoder.decode(-676506143108686L)) ? R.drawable.ic_group_default_pic_usa : R.drawable.ic_group_icon_hands_blue).into(groupPicView);
				} else {
					groupPicView.setImageDrawable(ContextCompat.getDrawable(SocialGroupInfoActivity.this, MasterApplication.statusA.equals(StringDecoder.decode(-676519028010574L)) ? R.drawable.ic_group_default_pic_usa : R.drawable.ic_group_icon_hands_blue));
				}
			}
		} else {

			if (requestCode == 5478 && data != null && data.getStringExtra(StringDecoder.decode(-676531912912462L)) != null) {
				// Only the field changes, since nothing on screen shows groupDescr; it reaches the
				// caller through the back result.
				groupDescr = data.getStringExtra(StringDecoder.decode(-676574862585422L));
				DebugLog.log(StringDecoder.decode(-676617812258382L), StringDecoder.decode(-676665056898638L) + groupDescr);
			}
		}
	}

	/**
	 * Sets the same RESULT_OK extras as returnGroupResult before the default back handling
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(StringDecoder.decode(-675900552719950L), groupDescr);
		returnIntent.putExtra(StringDecoder.decode(-675943502392910L), groupName);
		returnIntent.putExtra(StringDecoder.decode(-675986452065870L), picName);
		returnIntent.putExtra(StringDecoder.decode(-676025106771534L), isSilent);
		DebugLog.log(StringDecoder.decode(-676063761477198L), StringDecoder.decode(-676111006117454L) + groupDescr);
		// restrict the intent to this app
		returnIntent.setPackage(SocialGroupInfoActivity.this.getPackageName());
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}

	/**
	 * The positive button declines and the negative one leaves; the dialog is shown only while the
	 * activity is not finishing.
	 */
	public void showLeaveDialog() {
		Dialog leaveAlertDialog = new AlertDialog.Builder(this)
		.setTitle(MainActivity.styleText(MainActivity.textStyle, getString(R.string.wish_to_leave_group)))
		.setIcon(R.drawable.ic_leave_group)
		.setCancelable(true)
		.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.NO)), (dialog, which) -> {
			// close
			if (! SocialGroupInfoActivity.this.isFinishing()) dialog.dismiss();
		})
		.setNegativeButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.leave_group_caps)), (dialog, which) -> {
			// remove group data
			leaveGroup(MasterApplication.encryptedUserKey, groupId);
			// close
			if (! SocialGroupInfoActivity.this.isFinishing()) dialog.dismiss();
		}).create();
		if (! SocialGroupInfoActivity.this.isFinishing()) leaveAlertDialog.show();
	}

	/**
	 * Updates the local account list, then, in one WriteBatch, deletes the membership on both
	 * sides and removes the user's entry from two map fields keyed by groupID, so all the writes
	 * apply or none do. firestore is not initialised here; the path through checkLeaveGroup sets
	 * it first.
	 */
	public void leaveGroup(String userID, String groupID) {
		if (MasterApplication.accounts != null) {
			// Only the first account whose id equals groupID is removed, because the loop stops
			// there.
			Iterator<UserStatus> i = MasterApplication.accounts.iterator();
			while (i.hasNext()) {
				UserStatus us = i.next();
				if (us.getId().equals(groupID)) {
					i.remove();
					break;
				}
			}
			// no groups left: notify the running service
			if (MasterApplication.accounts.size() == 0) {
				// The broadcast goes out only when MasterService is running and
				// MasterApplication.isDisabled is set, and it is restricted to this package.
				if (AppHelper.getInstance().isServiceRunning(MasterService.class, SocialGroupInfoActivity.this)) {
					if (MasterApplication.isDisabled) {
						Intent intent = new Intent(StringDecoder.decode(-674560522923598L));
						intent.setAction(StringDecoder.decode(-674788156190286L));
						intent.putExtra(StringDecoder.decode(-675015789456974L), true);
						// restrict the broadcast to this app
						intent.setPackage(SocialGroupInfoActivity.this.getPackageName());
						sendBroadcast(intent);
					}
				}
			}
		}
		WriteBatch batch = firestore.batch();
		// delete membership from user document in the server
		DocumentReference remove = firestore.collection(StringDecoder.decode(-675191883116110L)).document(userID).collection(StringDecoder.decode(-675239127756366L)).document(groupID);
		batch.delete(remove);
		// delete user info from group document in the server
		remove = firestore.collection(StringDecoder.decode(-675269192527438L)).document(groupID).collection(StringDecoder.decode(-675350796906062L)).document(userID);
		batch.delete(remove);
		// delete the user's field from the group documents in the server
		DocumentReference change = firestore.collection(StringDecoder.decode(-675423811350094L)).document(groupID);
		Map<String, Object> updates = new HashMap<>();
		// The field path is a prefix plus userID, so FieldValue.delete() removes only this user's
		// nested entry; for example, prefix plus "u1" removes u1 and leaves the other entries.
		updates.put(StringDecoder.decode(-675505415728718L) + userID, FieldValue.delete());
		batch.update(change, updates);
		change = firestore.collection(StringDecoder.decode(-675539775467086L)).document(groupID);
		Map<String, Object> updates2 = new HashMap<>();
		updates2.put(StringDecoder.decode(-675621379845710L) + userID, FieldValue.delete());
		batch.update(change, updates2);
		AppHelper master = AppHelper.getInstance();
		// The message document id and the message's own id come from separate randomHex calls.
		String messageId = master.randomHex(8);
		// build the leave message
		ChatMessage newMsg = new ChatMessage();
		newMsg.setId(master.randomHex(16));
		newMsg.setFromUserId(MasterApplication.encryptedUserKey);
		newMsg.setFromUserName(MasterApplication.encryptedUserSecret);
		newMsg.setReadByAnyone(false);
		newMsg.setType(4);
		newMsg.setCurrentUserLat(MasterApplication.maxSpeed);
		newMsg.setCurrentUserLon(MasterApplication.totalDistance);
		newMsg.setmGroupId(groupID);
		DocumentReference newMessageRef = firestore.collection(StringDecoder.decode(-675660034551374L)).document(groupID).collection(StringDecoder.decode(-675754523831886L)).document(messageId);
		// The leave message joins the batch only when MasterApplication.isReady is false;
		// otherwise the batch holds only the deletes and field removals.
		if (! MasterApplication.isReady) {
			batch.set(newMessageRef, newMsg);
		}
		DebugLog.log(StringDecoder.decode(-675775998668366L), StringDecoder.decode(-675827538275918L));
		// onGroupLeft runs on completion whether the commit succeeded or failed; the topic
		// unsubscription runs only on success.
		batch.commit().addOnCompleteListener(task -> onGroupLeft(task))
		.addOnSuccessListener(aVoid -> unsubscribeTopic(groupID, aVoid));
	}

	/**
	 * Returns result code 5414 instead of the RESULT_OK of a normal back, and finishes; the task's
	 * outcome is not inspected.
	 */
	private void onGroupLeft(Task<Void> task) {
		setResult(5414);
		finish();
	}

	/**
	 * groupID is used as the messaging topic name; the returned task is not observed.
	 */
	private static void unsubscribeTopic(String groupID, Void aVoid) {
		FirebaseMessaging.getInstance().unsubscribeFromTopic(groupID);
	}

	/**
	 * Reads the group document from the local cache only; onLeaveCheckOnline falls back to a
	 * server read when reading it throws.
	 */
	public void checkLeaveGroup(String userID, String groupID)
	{
		AppHelper master = AppHelper.getInstance();
		if (firestore == null) firestore = master.initFirestore(getApplicationContext());
		master.restoreSessionState(getApplicationContext());
		firestore.collection(StringDecoder.decode(-674478918544974L)).document(groupID).get(Source.CACHE).addOnSuccessListener(snapshot -> onLeaveCheckOnline(userID, groupID, snapshot));
	}

	/**
	 * Blocks the sole admin of a group that still has other members, and otherwise shows the leave
	 * dialog. For example, 3 members with admins {user} gives the cannot-leave notice, while
	 * admins {user, other} or a lone member lead to showLeaveDialog. A RuntimeExecutionException
	 * leads to a server read, which onLeaveCheck handles with the same rules.
	 */
	private void onLeaveCheckOnline(String userID, String groupID, DocumentSnapshot snapshot)
	{
		try {
			Group2 group = snapshot.toObject(Group2.class);
			if (group != null) {
				// A lone member may leave whether or not that member is an admin.
				List<GroupMember> members = new ArrayList<>(group.getMembers().values());
				// the user is the only member
				if (members.size() == 1) {
					// leave group
					showLeaveDialog();
				} else {
					// check if there are other admins
					List<GroupMember> admins = new ArrayList<>(group.getAdmins().values());
					if (admins.size() == 1) {
						// Compares the sole admin's userID field with userID; when another user is
						// the sole admin, the current user is a plain member and may leave.
						if (admins.get(0).getUserID().equals(userID)) {
							Dialog leaveAlertDialog = new AlertDialog.Builder(this)
							.setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.you_cant_leave)))
							.setCancelable(true)
							.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.OK)), new GroupInfoDismissListener(SocialGroupInfoActivity.this)).create();
							if (! SocialGroupInfoActivity.this.isFinishing()) leaveAlertDialog.show();
						}
						else {
							// leave group
							showLeaveDialog();
						}
					} else {
						// leave group
						showLeaveDialog();
					}
				}
			} else {
				DebugLog.log(StringDecoder.decode(-676712301538894L), StringDecoder.decode(-676763841146446L));
			}
		} catch (RuntimeExecutionException e) {
			e.printStackTrace();
			AppHelper master = AppHelper.getInstance();
			if (firestore == null) firestore = master.initFirestore(getApplicationContext());
			master.restoreSessionState(getApplicationContext());
			firestore.collection(StringDecoder.decode(-676772431081038L)).document(groupID).get(Source.SERVER).addOnSuccessListener(serverSnapshot -> onLeaveCheck(userID, serverSnapshot));
		}
	}

	/**
	 * Applies the same member and admin rules as onLeaveCheckOnline, here to the snapshot read
	 * from the server.
	 */
	private void onLeaveCheck(String userID, DocumentSnapshot snapshot)
	{
		Group2 group = snapshot.toObject(Group2.class);
		if (group != null) {
			List<GroupMember> members = new ArrayList<>(group.getMembers().values());
			// the user is the only member
			if (members.size() == 1) {
				// leave group
				showLeaveDialog();
			} else {
				// check if there are other admins
				List<GroupMember> admins = new ArrayList<>(group.getAdmins().values());
				if (admins.size() == 1) {
					if (admins.get(0).getUserID().equals(userID)) {
						new AlertDialog.Builder(this)
						.setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.you_cant_leave)))
						.setCancelable(true)
						.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.OK)), (dialog, which) -> {
							// close
							if (! SocialGroupInfoActivity.this.isFinishing()) dialog.dismiss();
						}).create().show();
					}
					else {
						// leave group
						showLeaveDialog();
					}
				} else {
					// leave group
					showLeaveDialog();
				}
			}
		} else {
			DebugLog.log(StringDecoder.decode(-676854035459662L), StringDecoder.decode(-676905575067214L));
		}
	}

	/**
	 * Explains the admin message section; it is wired up in onCreate only when the intent carries
	 * the required extra.
	 */
	private void showGroupInfoDialog(View view) {
		Dialog leaveAlertDialog = new AlertDialog.Builder(this)
		.setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.grp_msg_info)))
		.setCancelable(true)
		.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.OK)), (dialog, which) -> {
			// close
			if (! SocialGroupInfoActivity.this.isFinishing()) dialog.dismiss();
		}).create();
		if (! SocialGroupInfoActivity.this.isFinishing()) leaveAlertDialog.show();
	}

	/**
	 * Detaches the adapter's listeners and all three snapshot registrations before
	 * super.onDestroy, so no snapshot callback reaches the views afterwards; nulling the fields
	 * keeps a later start method from removing a registration that was already removed.
	 */
	@Override
	protected void onDestroy() {
		membersAdapter.removeListeners();
		if (groupListener != null) {
			groupListener.remove();
		}
		groupListener = null;
		if (entryListener != null) {
			entryListener.remove();
		}
		entryListener = null;
		if (adminListener != null) {
			adminListener.remove();
		}
		adminListener = null;
		super.onDestroy();
	}
}
