/*
 * Turns Amazon Device Messaging callbacks into Unity messages and status-bar notifications. The
 * ADM receiver nested at the bottom routes intents here. Registration results and errors are
 * handed to MeldelixADMManager, which reports them to Unity. An incoming message is shown only
 * when it has a "payload" extra holding a JSON object with an "android" section. Tapping the
 * notification opens MeldelixUnityActivity with the message bundle's string form as an extra.
 */
package com.meldelix.ADM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles ADM callbacks. Registration results go to MeldelixADMManager, which forwards them to Unity.
 * Messages with a "payload" extra become a status-bar notification.
 */
public class MeldelixADMIntentService extends ADMMessageHandlerBase {

	private static final String TAG = "MeldelixADMIntentService";

	/*
	 * ADM PUSH NOTIFICATION BUNDLE KEYS
	 */
	public static final String BUNDLE_KEY_PAYLOAD = "payload";
	public static final String PAYLOAD_JSON_KEY_TITLE = "title";
	
	// Android Push Notification payload section in json received from ADM payload
	public static final String PAYLOAD_JSON_KEY_ANDROID_PAYLOAD = "android";
	
	// Android Push Notification payload keys received from ADM 
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_MESSAGE = "alert"; //push notification alert message
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_MESSAGE_TYPE = "et";
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_USERDATA = "ud";
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_BADGE = "badge";

    /**
     * Overwritten with the application context on every showPushnotification call, so it is null
     * only until the first message arrives.
     */
    public static Context currentContext = null;
    /**
     * Holds the most recently parsed payload, shared across messages handled by this service
     * instance.
     */
    private JSONObject json = null;
    private NotificationManager mNotificationManager = null;

    public MeldelixADMIntentService () {
        super(MeldelixADMIntentService.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Reads the "title" string and "android.alert" from the payload JSON and posts a notification;
	 * any missing part is logged and skipped, never thrown.
	 */
	private void showPushnotification(final Bundle bundle) {

		currentContext = getApplicationContext();
		if (bundle.containsKey(BUNDLE_KEY_PAYLOAD) && currentContext != null) {
			
			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			
			Log.i(TAG,"PN bundle contains payload");
            try {
                // The payload extra must be a JSON object serialized as a string; a payload that
                // is absent as a string or malformed lands in the catch.
                json = new JSONObject(bundle.getString(BUNDLE_KEY_PAYLOAD));
            }catch (JSONException e) {
				// A failed constructor leaves the field untouched, so without this reset the
				// previous message's payload would be shown again.
				json = null;
				e.printStackTrace();
			}
			if (json != null) {
				Log.i(TAG,"Payload JSON successfully parsed");
				JSONObject android_payload_json = null;
				try {
					// Without an "android" object this stays null and no notification is posted,
					// even though the title may parse.
					android_payload_json = json.getJSONObject(PAYLOAD_JSON_KEY_ANDROID_PAYLOAD);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Shown as the title and action label when the payload has no "title" key.
				String payload_title = "No value for title";
				try {
					payload_title = json.getString(PAYLOAD_JSON_KEY_TITLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (android_payload_json != null)
				{
					Log.i(TAG,"Android part of the payload JSON successfully parsed");
					// optString yields an empty string rather than throwing when "alert" is
					// missing, so the notification still posts with empty text.
					String payload_alertmessage = android_payload_json.optString(PAYLOAD_JSON_KEY_ANDROID_RESPONSE_MESSAGE);
					// Looks up the app's drawable named "notification_icon" at runtime, so the
					// icon comes from the app's resources, not from this class.
					int smallIconId = currentContext.getResources().getIdentifier("notification_icon", "drawable", currentContext.getPackageName());
					Log.i(TAG,"SmallIconId: " + smallIconId);
                    Intent notificationIntent = new Intent(this,MeldelixUnityActivity.class);
                    notificationIntent.putExtra(MeldelixUnityActivity.GCM_KEY_FOR_IDENTIFICATION,bundle.toString()); // sending back the bundle to capture the push payload 
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so a tap always delivers the newest message's bundle.
                    PendingIntent contentIntent = PendingIntent.getActivity(currentContext,
                            0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(this)
							.setSmallIcon(smallIconId)
                            .setDefaults(NotificationCompat.DEFAULT_SOUND)
							.setContentTitle(payload_title)
							.setStyle(new NotificationCompat.BigTextStyle()
								      .bigText(payload_alertmessage))
							.setAutoCancel(true)
							.setContentText(payload_alertmessage)
                            .addAction(smallIconId, payload_title, contentIntent);
					mBuilder.setContentIntent(contentIntent);
					// Every notification uses id 1, so a new message replaces the one already in
					// the status bar instead of stacking.
					mNotificationManager.notify(1, mBuilder.build());
				}
			}


		}else if(currentContext == null){
			Log.e(TAG,"CurrentContext cannot be null inside the zyngagcmintentservice");
		}else if(!bundle.containsKey(BUNDLE_KEY_PAYLOAD)){
			Log.e(TAG,"Bundle does not contain BUNDLE_KEY_PAYLOAD");
		}
				
	}

	@Override
	protected void onRegistered(String newRegistrationId) {
		Log.d(TAG, "onRegistered received RegistrationId: " + newRegistrationId);
		// Fired after adm.startRegister() completes; the manager tags the id with the stored
		// callback key.
		MeldelixADMManager.sendRegistrationId(newRegistrationId);
	}

	@Override
	protected void onMessage(final Intent intent) {
		Log.i(TAG,"onMessage received a message");

		final Bundle extras = intent.getExtras();
		// Assumes the intent carries extras; an empty bundle is logged and then ignored below.
		Log.v(TAG,"Bundle keys " + Arrays.toString(extras.keySet().toArray()));
		if (!extras.isEmpty()) { 
			Log.i(TAG,"Received: " + extras.toString());
			showPushnotification(extras);
		}

	}

	@Override
	protected void onRegistrationError(String message) {
		Log.d(TAG, "onRegistrationError :" + message);
		// Reported to Unity under the same callback key as a successful registration.
		MeldelixADMManager.sendRegistrationError(message);
	}
	
	@Override
	protected void onUnregistered(String message) {
		Log.d(TAG, "ADM onUnregistered :" + message);
	}

	/**
	 * Hands incoming ADM intents to MeldelixADMIntentService.
	 */
	public static class MeldelixADMBroadcastReceiver extends ADMMessageReceiver {
		public MeldelixADMBroadcastReceiver() {
			// Binds the receiver to this service so the ADM library delivers its callbacks to the
			// overridden methods above.
			super(MeldelixADMIntentService.class);
			Log.d(TAG,"MeldelixADMBroadcastReceiver called");
		}

	}
}
