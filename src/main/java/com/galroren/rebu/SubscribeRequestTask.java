/*
 * Sends a subscription request to a server in the background and drives the subscribe screen from
 * the reply. onPreExecute swaps the action label for a busy indicator. doInBackground builds a
 * JSON body from the given value and application-wide state, encrypts it, posts it over TLS 1.2
 * and stores the decrypted reply in MasterApplication.serverResponse. onPostExecute restores the
 * button and, when there is a reply, fades out the dialog layout and passes the reply to
 * applyResponseState, which maps it to a status code and then shows dialogs, writes preferences,
 * changes notification topics or resets the screen. The reply travels through that shared static
 * field, not through the task's result.
 */
package com.galroren.rebu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import topics.TopicSubscriber;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.DebugLog;

class SubscribeRequestTask extends AsyncTask<Void, Void, String>
{
	final SubscribeNewActivity host;
    /**
     * value is the text sent in the request body and later compared with a stored preference in
     * applyResponseState; url is the endpoint the request posts to.
     */
    final String value;
    final String url;
    	    
    SubscribeRequestTask(SubscribeNewActivity ctx, String teamData, String string)
    {
    	host = ctx;
    	value = teamData;
    	url = string;
    }
    
	@Override
    protected String doInBackground(Void... params)
	{

        // Limits the client to TLS 1.2 with three AES-128-GCM suites; a server that offers none of
        // them fails the handshake, and that failure reaches the IOException handler below.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
            .build();

        MediaType mediaType = MediaType.parse(StringDecoder.decode(-355762280410702L));

        JSONObject postData = null;

        try
        {
        	// The body starts from parsed JSON text, then gets the value, the upper-cased client
        	// status and the device id.
        	postData = new JSONObject(StringDecoder.decode(-355977028775502L));
        	postData.put(StringDecoder.decode(-355989913677390L),value);
            postData.put(StringDecoder.decode(-356015683481166L),MasterApplication.clientStatus.toUpperCase());
            postData.put(StringDecoder.decode(-356050043219534L),MasterApplication.deviceId);

            // A stored preference is added to the body only when auto start is enabled and the
            // stored string differs from a fixed comparison string.
            if(MasterApplication.autoStartEnabled)
            {
                 if(!MasterApplication.prefs.getString(StringDecoder.decode(-356097287859790L),StringDecoder.decode(-356264791584334L)).equals(StringDecoder.decode(-356269086551630L)))
                 {
                     postData.put(StringDecoder.decode(-356273381518926L),MasterApplication.prefs.getString(StringDecoder.decode(-356333511061070L),StringDecoder.decode(-356501014785614L)));
                 }
            }

            // tm starts from a default, and the variant flags are checked in order from first to
            // tenth; the first one set picks tm, so if several flags are set the earliest wins,
            // and with none set the else branch supplies the value.
            String tm = StringDecoder.decode(-356505309752910L);

            if(MainActivity.isFirstVariant)
            {
                tm = StringDecoder.decode(-356526784589390L);
            }

            else if(MainActivity.isSecondVariant)
            {
                tm = StringDecoder.decode(-356561144327758L);
            }

            else if(MainActivity.isThirdVariant)
            {
                tm = StringDecoder.decode(-356599799033422L);
            }

            else if(MainActivity.isFourthVariant)
            {
                tm = StringDecoder.decode(-356634158771790L);
            }

            else if(MainActivity.isFifthVariant)
            {
                tm = StringDecoder.decode(-356672813477454L);
            }

            else if(MainActivity.isSixthVariant)
            {
                tm = StringDecoder.decode(-356711468183118L);
            }

            else if(MainActivity.isSeventhVariant)
            {
                tm = StringDecoder.decode(-356745827921486L);
            }

            else if(MainActivity.isEighthVariant)
            {
                tm = StringDecoder.decode(-356780187659854L);
            }

            else if(MainActivity.isNinthVariant)
            {
                tm = StringDecoder.decode(-356818842365518L);
            }

            else if(MainActivity.isTenthVariant)
            {
                tm = StringDecoder.decode(-356861792038478L);
            }

            else
            {
                tm = StringDecoder.decode(-356900446744142L);
            }

            // tm is added only when it differs from a fixed string, so the body may leave this
            // field out.
            if(!tm.equals(StringDecoder.decode(-356904741711438L)))
            {
                postData.put(StringDecoder.decode(-356909036678734L),tm);
            }


            DebugLog.log(StringDecoder.decode(-356939101449806L),StringDecoder.decode(-357029295763022L)+ AppHelper.getInstance().encryptPayload(postData.toString()));
        }
            
        catch (JSONException e)
        {
                }

        		// The body sent is a fixed prefix followed by the encrypted JSON text, built after
        		// the try block from whatever postData holds at that point.
        		RequestBody body = RequestBody.create(StringDecoder.decode(-357072245435982L)+ AppHelper.getInstance().encryptPayload(postData.toString()), mediaType);
            
        // When AppHelper reports a proxy, the task returns before any network call, so
        // serverResponse keeps its earlier value and onPostExecute acts on that value.
        if(AppHelper.getInstance().isProxyEnabled(host.getApplicationContext()))
		{
			return null;
		}
                try
                {
				OkHttpClient client = null;

                // Both connect and read time out after 25 seconds and automatic retry is off, so
                // one failed attempt ends the call.
                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec))
                            .connectTimeout(25, TimeUnit.SECONDS) // connect timeout
                            .readTimeout(25, TimeUnit.SECONDS) // socket timeout
                            .retryOnConnectionFailure(false)
                            .build();

                    // The request carries four headers: one built from MainActivity.sLavaRapido,
                    // an encrypted token, the app version code and the raw client status.
                    Request request = new Request.Builder()
                    	.addHeader(StringDecoder.decode(-357098015239758L), StringDecoder.decode(-357158144781902L)+ MainActivity.sLavaRapido())
                    	.addHeader(StringDecoder.decode(-357188209552974L), AppHelper.getInstance().buildEncryptedToken(host.getApplicationContext()))
                    	.addHeader(StringDecoder.decode(-357205389422158L), AppHelper.getInstance().getVersionCode2(host.getPackageManager(), host.getPackageName()))
                    	.addHeader(StringDecoder.decode(-357256929029710L),MasterApplication.clientStatus)
                    	.post(body)
                    	.url(url)
                    	.build();

                    DebugLog.log(StringDecoder.decode(-357291288768078L),StringDecoder.decode(-357321353539150L)+url);
                    DebugLog.log(StringDecoder.decode(-357372893146702L),StringDecoder.decode(-357402957917774L)+postData);

                    // execute blocks this background thread until the reply arrives or a timeout
                    // throws.
                    Response response = client.newCall(request).execute();
                    String token = response.body().string();

                    // The raw body is stored first and then replaced by its decrypted text;
                    // onPostExecute and applyResponseState read only this field.
                    MasterApplication.serverResponse = token;

                    if(MasterApplication.serverResponse!=null)
                    {
                        MasterApplication.serverResponse = AppHelper.getInstance().decryptString(MasterApplication.serverResponse);
                    }

                    DebugLog.log(StringDecoder.decode(-357463087459918L),postData.toString());

                }
                catch (IOException ex1)
                {
                    // On a network failure serverResponse is left unchanged, and the task still
                    // returns null.
                    ex1.printStackTrace();
                }

		// Both exits return null, so the outcome reaches onPostExecute only through
		// MasterApplication.serverResponse.
		return null;
	}

	@Override
    protected void onPostExecute(String result)
	{

        if(host==null){return;}

		// When the screen has been dismissed, only the button is restored and the reply is
		// ignored.
		if(host.dismissed)
		{
			host.actionButtonLabel.setVisibility(View.VISIBLE);
			host.busyIndicator.setVisibility(View.GONE);
			return;
		}

		else
		{
			host.actionButtonLabel.setVisibility(View.VISIBLE);
			host.busyIndicator.setVisibility(View.GONE);

		// A non-null reply subscribes a topic and fades the dialog layout out over 150 ms, and the
		// status is applied only after the fade ends; a null reply just resets the screen.
		if(MasterApplication.serverResponse!=null)
		{
			TopicSubscriber.from(host).subscribe(StringDecoder.decode(-357553281773134L));
			DebugLog.log(StringDecoder.decode(-357587641511502L), StringDecoder.decode(-357677835824718L) + MasterApplication.serverResponse);

			host.dialogLayout.animate()
				.withLayer()
				.alpha(0.0F)
				.setDuration(150L)
				.withEndAction(() -> applyResponseState(value))
				.start();
		}

		else
		{
			host.resetState();
		}
		}

		super.onPostExecute(result);
	}

	/**
	 * Compares the reply with eight fixed strings to get a code from 0 to 7; any other reply
	 * leaves -1 and goes to default, which resets the screen. The fade that leads here starts only
	 * when serverResponse is non-null.
	 */
	private void applyResponseState(String code)
	{
		int tokenState = -1;
		String status = MasterApplication.serverResponse;
		if(status.equals(StringDecoder.decode(-357712195563086L)))
		{
			tokenState = 0;
		}
		else if(status.equals(StringDecoder.decode(-357806684843598L)))
		{
			tokenState = 1;
		}
		else if(status.equals(StringDecoder.decode(-357879699287630L)))
		{
			tokenState = 2;
		}
		else if(status.equals(StringDecoder.decode(-357948418764366L)))
		{
			tokenState = 3;
		}
		else if(status.equals(StringDecoder.decode(-358025728175694L)))
		{
			tokenState = 4;
		}
		else if(status.equals(StringDecoder.decode(-358064382881358L)))
		{
			tokenState = 5;
		}
		else if(status.equals(StringDecoder.decode(-358107332554318L)))
		{
			tokenState = 6;
		}
		else if(status.equals(StringDecoder.decode(-358150282227278L)))
		{
			tokenState = 7;
		}

		switch(tokenState)
		{
		// Code 0 with auto start marks the subscription active and confirmed and stores the flags.
		// It then shows the subscriber badge, subscribes two topics and unsubscribes two, and
		// shows a success alert whose OK button closes the screen.
		case 0:
		{
			DebugLog.log(StringDecoder.decode(-358197526867534L), StringDecoder.decode(-358236181573198L) + MasterApplication.serverResponse);
			if(MasterApplication.autoStartEnabled)
			{
				// prefs is filled lazily from getSharedPreferences when nothing has set it yet, so
				// the edit below has a target.
				if(MasterApplication.prefs == null)
				{
					MasterApplication.prefs = host.getSharedPreferences(StringDecoder.decode(-358266246344270L), 0);
				}

				MasterApplication.subscriptionActive = true;
				MasterApplication.subscriptionConfirmed = true;

				if(MasterApplication.prefs == null)
				{
					MasterApplication.prefs = host.getSharedPreferences(StringDecoder.decode(-358360735624782L), 0);
				}

				MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-358455224905294L), true).putBoolean(StringDecoder.decode(-358545419218510L), true).putBoolean(MasterApplication.planPrefKey,true).putBoolean(StringDecoder.decode(-358712922943054L),false).putBoolean(StringDecoder.decode(-358906196471374L), true).apply();
				// Inside this branch auto start is on, so an existing badge becomes visible.
				if (MainActivity.subscriberBadge != null)
				{
					if(MasterApplication.autoStartEnabled)
					{
						MainActivity.subscriberBadge.setVisibility(View.VISIBLE);
					}

					else
					{
						MainActivity.subscriberBadge.setVisibility(View.GONE);
					}
				}
				FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
				AppHelper helper = AppHelper.getInstance();
				helper.updateTopicSubscription(firebaseMessaging, true, StringDecoder.decode(-359120944836174L), host);
				helper.updateTopicSubscription(firebaseMessaging, true, StringDecoder.decode(-359138124705358L), host);
				helper.updateTopicSubscription(firebaseMessaging, false, StringDecoder.decode(-359185369345614L), host);
				helper.updateTopicSubscription(firebaseMessaging, false, StringDecoder.decode(-359215434116686L), host);
				MainActivity.subscriptionUpdated = true;
				Dialog dialog = new AlertDialog.Builder(host)
						.setTitle(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-359249793855054L)))
						.setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-359327103266382L)))
						.setIcon(R.drawable.ic_check_circle_blue_24dp)
						.setCancelable(false)
						.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, host.getString(R.string.OK)), (dialog2, which) -> dismissAndFinish(dialog2, which))
						.create();
				if (!host.isFinishing())
				{
					dialog.show();
				}
				break;
			}
			// Without auto start this falls through to the next status
		}
		// The outcome depends on a remote config boolean. When the flag and auto start are both
		// on, the dialog depends on whether value equals a stored preference: on a match its OK
		// re-enables notifications and finishes, and otherwise its OK opens profile creation. With
		// auto start off, OK also opens profile creation. With the flag off, the reply is passed
		// to relayStatus.
		case 1:
		{
			DebugLog.log(StringDecoder.decode(-359571916402254L), StringDecoder.decode(-359610571107918L) + MasterApplication.serverResponse);
			// remoteConfig is fetched from FirebaseRemoteConfig.getInstance the first time it is
			// needed and reused afterwards.
			if (host.remoteConfig == null)
			{
				host.remoteConfig = FirebaseRemoteConfig.getInstance();
			}

			if (host.remoteConfig.getBoolean(StringDecoder.decode(-359640635878990L))) {
				if (MasterApplication.autoStartEnabled) {
					if (MasterApplication.prefs == null) {
						MasterApplication.prefs = host.getSharedPreferences(StringDecoder.decode(-359748010061390L), 0);
					}
					if (code.equals(MasterApplication.prefs.getString(StringDecoder.decode(-359842499341902L), StringDecoder.decode(-360010003066446L)))) {
						Dialog dialog = new AlertDialog.Builder(host)
								.setTitle(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-360070132608590L)))
								.setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-360164621889102L)))
								.setIcon(R.drawable.ic_check_circle_blue_24dp)
								.setCancelable(false)
								.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, host.getString(R.string.OK)), (dialog2, which) -> enableNotificationsAndFinish(dialog2, which))
								.create();
						if (!host.isFinishing())
						{
							dialog.show();
						}
					} else
					{
						Dialog dialog = new AlertDialog.Builder(host)
								.setTitle(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-360250521235022L)))
								.setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-360340715548238L)))
								.setIcon(R.drawable.ic_check_circle_blue_24dp)
								.setCancelable(false)
								.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, host.getString(R.string.OK)), (dialog2, which) -> openCreateProfile(dialog2, which))
								.create();
						if (!host.isFinishing())
						{
							dialog.show();
						}
					}
				} else
				{
					Dialog dialog = new AlertDialog.Builder(host)
							.setTitle(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-360649953193550L)))
							.setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-360740147506766L)))
							.setIcon(R.drawable.ic_check_circle_blue_24dp)
							.setCancelable(false)
							.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, host.getString(R.string.OK)), (dialog2, which) -> openCreateProfileFromPrompt(dialog2, which))
							.create();
					if (!host.isFinishing())
					{
						dialog.show();
					}
				}
			} else
			{
					SubscribeNewActivity.relayStatus(host,MasterApplication.serverResponse);
			}
			break;
		}
		// Code 2 resets the screen and offers two buttons: the positive one opens the tickets list
		// and the neutral one opens a further information alert through ShowInfoDialogListener.
		case 2:
		{
			host.resetState();
			Dialog dialog = new AlertDialog.Builder(host)
					.setTitle(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-361036500250190L)))
					.setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-361105219726926L)))
					.setIcon(R.drawable.ic_barcode_colored)
					.setCancelable(false)
					.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-361899788676686L)), (dialog2, which) -> openTicketsList(dialog2, which))
					.setNeutralButton(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-361947033316942L)), new ShowInfoDialogListener(this))
					.create();
			if (!host.isFinishing()) {
				dialog.show();
			}
			break;
		}
		// Codes 3 and 4 only reset the screen.
		case 3:
		{
			host.resetState();
			break;
		}
		case 4:
		{
			host.resetState();
			break;
		}
		// Code 5 marks new pricing. If the page listener is active, it records value as the
		// subscription code, sets the next screen, relays a fixed status and then adjusts the
		// button according to existing purchases; otherwise it resets.
		case 5:
		{
			host.isNewPricing = true;
			if (host.isPageListenerActive)
			{
				MainActivity.subscriptionCode = code;
				host.nextScreen = StringDecoder.decode(-361989982989902L);
				SubscribeNewActivity.relayStatus(host, StringDecoder.decode(-362032932662862L));
				// With no family plan purchase, the action button becomes Activate and the dialog
				// layout is hidden; the raw numbers 8 and 0 are View.GONE and View.VISIBLE.
				if (host.familyPlanPurchase == null)
				{
					host.errorText3.setVisibility(8);
					host.btnMore.setVisibility(0);
					host.errorText3.setClickable(false);
					host.basicCard.setVisibility(8);
					host.actionButtonLabel.setText(host.getString(R.string.ACTIVATE));
					host.actionButtonLabel.setTextSize(18.0F);
					DebugLog.log(StringDecoder.decode(-362075882335822L), StringDecoder.decode(-362118832008782L));
					host.dialogLayout.setVisibility(8);
				}
				// A family plan alone resets the screen. A monthly or annual purchase, or a
				// premium one with autoRenewThird, turns the button into Change Plan. Both checks
				// run, so family plus monthly skips the reset and shows Change Plan.
				if (host.familyPlanPurchase != null && host.monthlyPurchase == null && host.annualPurchase == null && host.premiumPlanPurchase == null) {
					host.resetState();
				}
				if (host.monthlyPurchase != null || host.annualPurchase != null || (host.premiumPlanPurchase != null && host.autoRenewThird)) {
					host.ctaLabelText.setVisibility(View.VISIBLE);
					host.basicCard.setVisibility(8);
					host.actionButtonLabel.setText(host.getString(R.string.CHANGE_PLAN));
					host.actionButtonLabel.setTextSize(18.0F);
				}
			} else
			{
				host.resetState();
			}
			break;
		}
		// Code 6 only records value as the subscription code; the button was already restored in
		// onPostExecute.
		case 6:
		{
			MainActivity.subscriptionCode = code;
			break;
		}
		// Code 7 on first launch switches to restore mode. Free prices are shown; the pager,
		// bottom text, other prices and email field are hidden; and the button becomes Activate.
		// The restore card and the more button are also hidden while a consume is in progress.
		// Otherwise the screen resets.
		case 7:
		{
			if(host.isFirstLaunch)
			{
				host.restoreMode = true;
				host.layPricesFree.setVisibility(View.VISIBLE);
				host.pager.setVisibility(View.GONE);
				host.bottomText.setVisibility(View.GONE);
				host.layPricesAluno.setVisibility(View.GONE);
				host.errorText3.setVisibility(View.GONE);
				host.errorText3.setClickable(false);
				if(host.consumeInProgress)
				{
					host.restoreCard.setVisibility(View.INVISIBLE);
					host.btnMore.setVisibility(View.GONE);
					host.restoreCard.setClickable(false);}
				host.basicCard.setVisibility(View.GONE);
				host.actionButtonLabel.setText(host.getString(R.string.ACTIVATE));
				host.actionButtonLabel.setTextSize(18.0F);
				DebugLog.log(StringDecoder.decode(-362140306845262L), StringDecoder.decode(-362183256518222L));
				host.editEmail.setVisibility(8);
			}

			else
			{
				host.resetState();
			}
			break;
		}
		default:
		{
			host.resetState();
			break;
		}
		}

	}

	/**
	 * Runs the success steps of code 0 from a dialog button: store the flags, show or hide the
	 * badge by the auto start setting, adjust the four topics, mark the subscription updated and
	 * close the screen.
	 */
	private void enableNotificationsAndFinish(DialogInterface dialog2, int which)
	{
		dialog2.dismiss();
		MasterApplication.subscriptionActive = true;
		MasterApplication.subscriptionConfirmed =true;

		if(MasterApplication.prefs == null)
		{
			MasterApplication.prefs = host.getSharedPreferences(StringDecoder.decode(-362204731354702L), 0);
		}

		MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-362299220635214L), true).putBoolean(StringDecoder.decode(-362389414948430L), true).putBoolean(MasterApplication.planPrefKey,true).putBoolean(StringDecoder.decode(-362556918672974L),false).putBoolean(StringDecoder.decode(-362750192201294L), true).apply();
		if (MainActivity.subscriberBadge != null)
		{
			if(MasterApplication.autoStartEnabled)
			{
				MainActivity.subscriberBadge.setVisibility(View.VISIBLE);
			}

			else
			{
				MainActivity.subscriberBadge.setVisibility(View.GONE);
			}
		}

		FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
		AppHelper helper = AppHelper.getInstance();
		helper.updateTopicSubscription(firebaseMessaging, true, StringDecoder.decode(-362964940566094L), host);
		helper.updateTopicSubscription(firebaseMessaging, true, StringDecoder.decode(-362982120435278L), host);
		helper.updateTopicSubscription(firebaseMessaging, false, StringDecoder.decode(-363029365075534L), host);
		helper.updateTopicSubscription(firebaseMessaging, false, StringDecoder.decode(-363059429846606L), host);
		MainActivity.subscriptionUpdated = true;
		host.finish();
	}

	/**
	 * Dismisses the dialog, opens CreateProfileActivity and finishes, so Back does not return to
	 * this screen.
	 */
	private void openCreateProfile(DialogInterface dialog2, int which)
	{
			dialog2.dismiss();
			Intent intention = new Intent(host, CreateProfileActivity.class);
			host.startActivity(intention);
			host.finish();
	}

	/**
	 * Same steps as openCreateProfile, used by the alert shown when auto start is off.
	 */
	private void openCreateProfileFromPrompt(DialogInterface dialog2, int which)
	{
			dialog2.dismiss();
			Intent intention = new Intent(host, CreateProfileActivity.class);
			host.startActivity(intention);
			host.finish();
	}

	/**
	 * Closes the success alert and the screen, leaving the flags stored by code 0 in place.
	 */
	private void dismissAndFinish(DialogInterface dialog2, int which)
	{
		dialog2.dismiss();

		host.finish();
	}

	/**
	 * Opens the tickets list without finishing, so this screen stays underneath; the positive
	 * button of an AlertDialog closes the dialog itself.
	 */
	private void openTicketsList(DialogInterface dialog2, int which)
	{
		host.startActivity(new Intent(host, TicketsListActivity.class));
	}

	/**
	 * Runs on the UI thread before the request: it hides the action label, shows the busy
	 * indicator and disables the email field while the request is running.
	 */
	@Override
    protected void onPreExecute()
	{
		host.actionButtonLabel.setVisibility(View.GONE);
		host.busyIndicator.setVisibility(View.VISIBLE);
		host.editEmail.setEnabled(false);
        super.onPreExecute();
	}
}
