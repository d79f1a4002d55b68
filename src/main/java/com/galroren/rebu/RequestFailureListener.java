/*
 * Failure callback for writing the pending join request: re-enables the send button that
 * requestToJoin had disabled, then shows a long retry toast.
 */
package com.galroren.rebu;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class RequestFailureListener implements OnFailureListener {

    private final GroupLoadListener listener;

    RequestFailureListener(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        listener.owner.sendJoinRequest.setEnabled(true);
        Toast.makeText(listener.owner, listener.owner.getString(R.string.fail_try_again), Toast.LENGTH_LONG).show();
    }
}
