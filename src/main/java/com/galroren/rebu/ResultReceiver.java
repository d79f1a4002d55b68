/*
 * Broadcast receiver tied to one SubscribeNewActivity. Each broadcast hides the activity's
 * dialogProgress (8 is View.GONE). When the action matches a decoded constant, it reads a long
 * extra and passes it to SubscribeNewActivity.processCardId, discarding any exception. It then
 * logs the extras and the action.
 */
package com.galroren.rebu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import strings.StringDecoder;

import app.log.DebugLog;

class ResultReceiver extends BroadcastReceiver {

    final SubscribeNewActivity activity;

    ResultReceiver(SubscribeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.dialogProgress.setVisibility(8);
        if (intent != null && intent.getAction().equals(StringDecoder.decode(-583223748406862L))) {
            // A missing extra gives 0, and 0 is still passed on to processCardId.
            long cardId = intent.getLongExtra(StringDecoder.decode(-583395547098702L), 0);
            try {
                SubscribeNewActivity.processCardId(this.activity, this.activity, cardId);
            } catch (Exception er) {
            }
        }
        // Logging runs for every broadcast, not only for the matching action.
        DebugLog.log(StringDecoder.decode(-583472856510030L), StringDecoder.decode(-583545870954062L) + intent.getExtras().toString());
        DebugLog.log(StringDecoder.decode(-583584525659726L), StringDecoder.decode(-583657540103758L) + intent.getAction().toString());
    }
}
