/*
 * Success listener for a Void task that sets the activity's isAlertOn flag to true. On failure it
 * never runs.
 */
package com.galroren.rebu;

import com.google.android.gms.tasks.OnSuccessListener;

class SetTrueOnSuccess implements OnSuccessListener<Void> {

    final SocialChatActivity socialChatActivity;

    SetTrueOnSuccess(SocialChatActivity chatActivity) {
        socialChatActivity = chatActivity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        socialChatActivity.isAlertOn = true;
    }
}
