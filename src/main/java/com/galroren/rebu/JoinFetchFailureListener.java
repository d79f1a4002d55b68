/*
 * Failure callback for the group refetch in joinNow; it only logs the exception's message and
 * leaves the link panel as it is.
 */
package com.galroren.rebu;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import strings.StringDecoder;

import app.log.DebugLog;

class JoinFetchFailureListener implements OnFailureListener {

    private final GroupLoadListener listener;

    JoinFetchFailureListener(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        DebugLog.log(StringDecoder.decode(-1158160955551310L), StringDecoder.decode(-1158212495158862L) + e.getMessage());
    }
}
