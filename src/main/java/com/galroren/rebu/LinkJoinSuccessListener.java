/*
 * Decides the outcome of joining by link after joinNow has refetched the group: a missing or full
 * group gets a long group-full toast, any other group opens the via-link screen with a flag and
 * the typed link, and this screen finishes.
 */
package com.galroren.rebu;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import app.data.Group2;

import strings.StringDecoder;

class LinkJoinSuccessListener implements OnSuccessListener<DocumentSnapshot> {

    private final GroupLoadListener listener;

    LinkJoinSuccessListener(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(DocumentSnapshot documentSnapshot) {
        Group2 group = documentSnapshot.toObject(Group2.class);

        // Full means more members than minAccuracy, and isReady lifts that limit. Example: with
        // minAccuracy 80, an 81-member group gives the toast unless isReady is set.
        if (group == null || (group.getMembers().size() > MasterApplication.minAccuracy && !MasterApplication.isReady)) {
            Toast.makeText(listener.owner, listener.owner.getString(R.string.group_is_full), Toast.LENGTH_LONG).show();

        } else {
            Intent openJoinWithLink = new Intent(listener.owner, SocialJoinGroupViaLinkActivity.class);
            openJoinWithLink.putExtra(StringDecoder.decode(-629806963699278L), true);
            openJoinWithLink.putExtra(StringDecoder.decode(-629837028470350L), listener.owner.linkInput.getText().toString());
            listener.owner.startActivity(openJoinWithLink);
            listener.owner.finish();
        }
    }
}
