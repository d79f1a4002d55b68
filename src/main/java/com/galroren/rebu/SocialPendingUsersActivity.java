/*
 * Shows one group's pending join approvals, kept live by a Firestore snapshot listener on the
 * group document whose id arrives as an intent extra. Each snapshot rebuilds the adapter from the
 * group's pending_approvals map, and the activity finishes when that map is empty or the document
 * or its snapshot is missing. The static currentGroupId exposes the open group to other code;
 * onDestroy resets it and removes the listener.
 */
package com.galroren.rebu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import app.data.Group2;
import app.data.GroupMember;

import app.data2.AppHelper;

import strings.StringDecoder;

import static app.log.DebugLog.log;

import app.adapters.PendingMembersAdapter;

public class SocialPendingUsersActivity extends AppCompatActivity {

    ImageView backButton;

    PendingMembersAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    /**
     * Static, so it is shared across instances. It is set only when a usable group id arrives.
     */
    static public String currentGroupId = StringDecoder.decode(-392956697194062L);

    FirebaseFirestore firestore;

    ListenerRegistration listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_pending_users);

        progressBar = findViewById(R.id.pbPendings);
        backButton = findViewById(R.id.btnBack);

        recyclerView = findViewById(R.id.rvPendings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new PendingMembersAdapter(this);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            String groupId = intent.getStringExtra(StringDecoder.decode(-392359696739918L));
            // The id must be non-null and different from a fixed value before anything is loaded.
            // Otherwise the list stays empty and the progress bar keeps showing.
            if(groupId!= null && !groupId.equals(StringDecoder.decode(-392394056478286L))) {
                currentGroupId = groupId;
                AppHelper appHelper = AppHelper.getInstance();
                if (firestore == null) {
                    firestore = appHelper.initFirestore(getApplicationContext());
                }
                appHelper.restoreSessionState(getApplicationContext());
                // The listener fires once with the current document and again on every change.
                // When the listener reports an error, the snapshot is null, which finishes the
                // activity.
                listener = firestore.collection(StringDecoder.decode(-392398351445582L)).document(groupId)
                        .addSnapshotListener((documentSnapshot, e) -> onPendingUsersLoaded(documentSnapshot, e));
            }
        }

        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    @Override
    protected void onDestroy() {

        if (listener != null) {
            // Removing the registration stops updates from reaching an activity that has been
            // destroyed.
            listener.remove();
        }
        currentGroupId = StringDecoder.decode(-392479955824206L);
        super.onDestroy();
    }

    private void onPendingUsersLoaded(DocumentSnapshot documentSnapshot, FirebaseFirestoreException error) {

        log(StringDecoder.decode(-392484250791502L), StringDecoder.decode(-392561560202830L));

        log(StringDecoder.decode(-392604509875790L), StringDecoder.decode(-392656049483342L));
        if (documentSnapshot != null) {
            final Group2 group = documentSnapshot.toObject(Group2.class);
            if (group != null) {
                // The adapter is cleared and refilled on each snapshot, so the list mirrors the
                // document instead of piling up entries. Members appear in the map's iteration
                // order.
                if(group.getPending_approvals().size() > 0) {
                    adapter.clear();
                    for (GroupMember groupMember : group.getPending_approvals().values()) {
                        adapter.addUser(groupMember);
                    }
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }else{

                    // No approvals are left, so the screen closes itself.
                    log(StringDecoder.decode(-392698999156302L), StringDecoder.decode(-392746243796558L));
                    finish();
                }
            } else {
                log(StringDecoder.decode(-392784898502222L), StringDecoder.decode(-392832143142478L));
                finish();
            }
        } else {

            log(StringDecoder.decode(-392870797848142L), StringDecoder.decode(-392918042488398L));
            finish();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }
}
