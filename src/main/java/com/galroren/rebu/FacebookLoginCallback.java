/*
 * Handles the Facebook login result for CreateProfileActivity. If the email permission was
 * declined, or on error or cancel, it hides the overlay. If the Facebook profile is already
 * loaded, it sends a Graph "me" request, and handleGraphResult reads the email from the reply and
 * runs the blocking profile check with source code 2. Status 0 opens InsertProfileActivity filled
 * with Facebook data. When the profile is not loaded yet, a PendingEmailCallback is created
 * instead; it waits for the profile and repeats the same steps.
 */
package com.galroren.rebu;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.FacebookCallback;
import com.facebook.AccessToken;
import com.facebook.Profile;

import com.facebook.login.LoginResult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.log.DebugLog;

import topics.TopicSubscriber;

import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final CreateProfileActivity activity;
    /**
     * Set only when login succeeds before the profile is loaded; PendingEmailCallback reads it
     * through getPendingLoginCallback to stop tracking.
     */
    private ProfileTracker pendingLoginCallback;

    FacebookLoginCallback(CreateProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(FacebookException error) {
        CreateProfileActivity.hideLoadingFor(activity);
        // Shows the SDK's error message to the user after hiding the overlay.
        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * If the Graph reply has no JSON object, the NullPointerException shows the email message and
     * returns. If the email key is missing, the JSONException hides the overlay and shows a
     * support message.
     */
    private void handleGraphResult(Profile finalCurrentProfile0, LoginResult loginResult, JSONObject object, GraphResponse response) {
        String tag1 = StringDecoder.decode(-575415497862734L);
        DebugLog.log(tag1, finalCurrentProfile0.getId());
        tag1 = StringDecoder.decode(-575475627404878L);
        DebugLog.log(tag1, loginResult.getAccessToken().getUserId());
        int profileStatus;
        try {
            try {
                profileStatus = CreateProfileActivity.runProfileRequest(activity, response.getJsonObject().getString(StringDecoder.decode(-575535756947022L)), 2);
            } catch (NullPointerException e) {
                Toast.makeText(activity, activity.getString(R.string.email_not_get), Toast.LENGTH_LONG).show();
                return;
            }
            // Subscribes to the topic whatever the status, once the profile check has returned.
            TopicSubscriber.from(activity).subscribe(StringDecoder.decode(-575561526750798L));
            if (profileStatus == 0) { //Perfil Não existe
                if (MasterApplication.prefs == null)
                    MasterApplication.prefs = activity.getSharedPreferences(StringDecoder.decode(-575595886489166L), Context.MODE_PRIVATE);

                Intent intent = new Intent(activity, InsertProfileActivity.class);
                intent.putExtra(StringDecoder.decode(-575690375769678L), CreateProfileActivity.facebookSourceType);
                intent.putExtra(StringDecoder.decode(-575711850606158L), true);
                intent.putExtra(StringDecoder.decode(-575763390213710L), finalCurrentProfile0.getName());
                intent.putExtra(StringDecoder.decode(-575814929821262L), response.getJsonObject().getString(StringDecoder.decode(-575840699625038L)));
                intent.putExtra(StringDecoder.decode(-575866469428814L), MasterApplication.prefs.getString(StringDecoder.decode(-575892239232590L), StringDecoder.decode(-576059742957134L)));
                // Sends the profile picture URI at 250 by 250.
                intent.putExtra(StringDecoder.decode(-576064037924430L), finalCurrentProfile0.getPictureUri(250, 250).toString());
                intent.putExtra(StringDecoder.decode(-576089807728206L), MasterApplication.prefs.getString(StringDecoder.decode(-576106987597390L), StringDecoder.decode(-576265901387342L)));
                String string = StringDecoder.decode(-576270196354638L);
                DebugLog.log(string, StringDecoder.decode(-576347505765966L));

                string = StringDecoder.decode(-576394750406222L);
                DebugLog.log(string, StringDecoder.decode(-576472059817550L));
                activity.startActivity(intent);
                // Finishes so Back does not return to the sign-up choice.
                activity.finish();
            } else if (profileStatus == 1) { // Perfil existe
                String tag = StringDecoder.decode(-576510714523214L);
                DebugLog.log(tag, StringDecoder.decode(-576588023934542L));
            }
        } catch (JSONException e2) {
            CreateProfileActivity.hideLoadingFor(activity);
            Toast.makeText(activity, activity.getString(R.string.fail_contact_support) + StringDecoder.decode(-576661038378574L), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // If one specific permission was declined, the email cannot be read, so login stops here
        // with a message.
        if (AccessToken.getCurrentAccessToken().getDeclinedPermissions().contains(StringDecoder.decode(-575321008582222L))) {
            CreateProfileActivity.hideLoadingFor(activity);
            Toast.makeText(activity, activity.getString(R.string.email_not_get), Toast.LENGTH_LONG).show();
        } else {
            final Profile finalCurrentProfile = Profile.getCurrentProfile();
            if (finalCurrentProfile == null) {
                // Profile has not been loaded yet
                pendingLoginCallback = new PendingEmailCallback(this, loginResult);
            }
            final LoginResult finalLoginResult = loginResult;
            if (finalCurrentProfile != null) {
                // The lambda captures the already loaded profile and the login result for
                // handleGraphResult.
                final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> this.handleGraphResult(finalCurrentProfile, finalLoginResult, object, response));
                Bundle parameters = new Bundle();
                // Sets which fields the Graph request returns.
                parameters.putString(StringDecoder.decode(-575346778385998L), StringDecoder.decode(-575376843157070L));
                request.setParameters(parameters);
                request.executeAsync();
            }
        }
    }

    @Override
    public void onCancel() {
        CreateProfileActivity.hideLoadingFor(activity);
    }

    /**
     * Static accessor so PendingEmailCallback can reach the private tracker.
     */
    static ProfileTracker getPendingLoginCallback(FacebookLoginCallback cb) {
        return cb.pendingLoginCallback;
    }
}
