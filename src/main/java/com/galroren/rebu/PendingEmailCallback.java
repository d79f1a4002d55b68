/*
 * Covers the case where Facebook login succeeds before the profile is loaded. When the current
 * profile changes, the tracker stops itself through the reference kept in FacebookLoginCallback,
 * so later changes do not start more requests. It then sends the same Graph "me" request using the
 * new profile. handleEmailResult follows the same steps as
 * FacebookLoginCallback.handleGraphResult: run the blocking profile check with code 2, subscribe
 * to a topic, and for status 0 open InsertProfileActivity with the Facebook data.
 */
package com.galroren.rebu;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.Profile;

import com.facebook.login.LoginResult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.log.DebugLog;

import topics.TopicSubscriber;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

class PendingEmailCallback extends ProfileTracker {
    final FacebookLoginCallback loginCallback;
    /**
     * Kept from onSuccess, because the Graph request and logging need its access token.
     */
    final LoginResult loginResult;

    PendingEmailCallback(FacebookLoginCallback FacebookLoginCallbacke, LoginResult loginResult) {
        loginCallback = FacebookLoginCallbacke;
        this.loginResult = loginResult;
    }

    @Override
    protected void onCurrentProfileChanged(final Profile oldProfile, final Profile finalCurrentProfile0) {
        // The tracker read here is the one FacebookLoginCallback stored for this login; stopping
        // it ensures only the first profile change is handled.
        ProfileTracker mm = FacebookLoginCallback.getPendingLoginCallback(loginCallback);
        mm.stopTracking();
        // Uses the newly loaded profile, not the old one, for the name, ID and picture.
        final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> handleEmailResult(finalCurrentProfile0, loginResult, object, response));
        Bundle parameters = new Bundle();
        parameters.putString(StringDecoder.decode(-568638039469646L), StringDecoder.decode(-568668104240718L));
        request.setParameters(parameters);
        request.executeAsync();

    }

    private void handleEmailResult(Profile finalCurrentProfile1, LoginResult loginResult, JSONObject object, GraphResponse response) {
        String tag1 = StringDecoder.decode(-568706758946382L);
        DebugLog.log(tag1, finalCurrentProfile1.getId());
        tag1 = StringDecoder.decode(-568766888488526L);
        DebugLog.log(tag1, loginResult.getAccessToken().getUserId());
        int profileStatus;
        try {
            try {
                // Type 2 marks Facebook. A reply without a JSON object throws NullPointerException
                // and only shows a message; a missing email key throws JSONException.
                profileStatus = CreateProfileActivity.runProfileRequest(loginCallback.activity, response.getJsonObject().getString(StringDecoder.decode(-568827018030670L)), 2);
            } catch (NullPointerException e) {
                Toast.makeText(loginCallback.activity, loginCallback.activity.getString(R.string.email_not_get), Toast.LENGTH_LONG).show();
                return;
            }
            TopicSubscriber.from(loginCallback.activity).subscribe(StringDecoder.decode(-568852787834446L));
            // Status 1 is navigated from CreateProfileActivity's onPostExecute and only logged
            // below; -1 gets no handling.
            if (profileStatus == 0) { //Perfil Não existe
                if (MasterApplication.prefs == null)
                    MasterApplication.prefs = loginCallback.activity.getSharedPreferences(StringDecoder.decode(-568887147572814L), Context.MODE_PRIVATE);

                Intent intent = new Intent(loginCallback.activity, InsertProfileActivity.class);
                intent.putExtra(StringDecoder.decode(-568981636853326L), CreateProfileActivity.facebookSourceType);
                intent.putExtra(StringDecoder.decode(-569003111689806L), true);
                intent.putExtra(StringDecoder.decode(-569054651297358L), finalCurrentProfile1.getName());
                intent.putExtra(StringDecoder.decode(-569106190904910L), response.getJsonObject().getString(StringDecoder.decode(-569131960708686L)));
                intent.putExtra(StringDecoder.decode(-569157730512462L), MasterApplication.prefs.getString(StringDecoder.decode(-569183500316238L), StringDecoder.decode(-569351004040782L)));
                // Sends the profile picture URI at 250 by 250.
                intent.putExtra(StringDecoder.decode(-569355299008078L), finalCurrentProfile1.getPictureUri(250, 250).toString());
                intent.putExtra(StringDecoder.decode(-569381068811854L), MasterApplication.prefs.getString(StringDecoder.decode(-569398248681038L), StringDecoder.decode(-569557162470990L)));
                String string = StringDecoder.decode(-569561457438286L);
                DebugLog.log(string, StringDecoder.decode(-569638766849614L));
                string = StringDecoder.decode(-569686011489870L);
                DebugLog.log(string, StringDecoder.decode(-569763320901198L));

                loginCallback.activity.startActivity(intent);
                // Finishes the sign-up screen so Back does not return to it.
                loginCallback.activity.finish();
            } else if (profileStatus == 1) { // Perfil existe
                String tag = StringDecoder.decode(-569801975606862L);
                DebugLog.log(tag, StringDecoder.decode(-569879285018190L));
            }
        } catch (JSONException e2) {
            // Reached when a required JSON key is missing; it hides the overlay and asks the user
            // to contact support.
            CreateProfileActivity.hideLoadingFor(loginCallback.activity);
            Toast.makeText(loginCallback.activity, loginCallback.activity.getString(R.string.fail_contact_support) + StringDecoder.decode(-569952299462222L), Toast.LENGTH_SHORT).show();
        }
    }
}
