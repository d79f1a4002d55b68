/*
 * Success listener for a Void task that clears the activity's isAlertOn flag. Nothing changes if
 * the task fails.
 */
package com.galroren.rebu;

import com.google.android.gms.tasks.OnSuccessListener;

class SetFalseOnSuccess implements OnSuccessListener<Void> {
    final SocialChatActivity socialChatActivity;

    SetFalseOnSuccess(SocialChatActivity chatActivity) {
        socialChatActivity = chatActivity;
    }

    @Override
    public void onSuccess(Void aVoid) {
        socialChatActivity.isAlertOn = false;
    }
}
