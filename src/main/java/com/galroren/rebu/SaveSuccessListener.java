/*
 * Finishes the edit screen after the Firestore batch commits, handing the new group name and a
 * picture key back to the caller with RESULT_OK.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

import strings.StringDecoder;

class SaveSuccessListener implements OnSuccessListener<Void> {

    final SocialEditGroupActivity activity;

    final String picKey;
    final String groupName;

    SaveSuccessListener(SocialEditGroupActivity activity, String picKey, String groupName) {

        this.activity = activity;

        this.picKey = picKey;
        this.groupName = groupName;
    }

    @Override
    public void onSuccess(Void aVoid) {

        // When picKey equals a decoded constant, the picturePath the activity was opened with is
        // returned instead of picKey.
        String pictureKey = picKey.equals(StringDecoder.decode(-1264269733454L)) ?
                activity.picturePath : picKey;

        Intent data = new Intent();
        data.putExtra(StringDecoder.decode(-1268564700750L), groupName);
        data.putExtra(StringDecoder.decode(-1311514373710L), pictureKey);
        // Limits the result intent to this app's own package.
        data.setPackage(activity.getPackageName());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
