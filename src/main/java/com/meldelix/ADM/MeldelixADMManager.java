/*
 * Registers the app with Amazon Device Messaging on behalf of Unity and reports the outcome as
 * JSON through UnityPlayer.UnitySendMessage. _RegisterForADM records the caller's callback key in
 * static state. It then either returns an existing registration id at once or starts registration.
 * In the latter case the intent service later calls sendRegistrationId or sendRegistrationError,
 * which read that stored key. Those two must therefore follow a _RegisterForADM call, or the
 * callback key sent is null.
 */
package com.meldelix.ADM;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridges ADM registration to Unity. Every result is a JSON string sent to
 * MeldelixUnityCallbacks.HandleCallbacks, tagged with the callbackKey the caller passed.
 */
public class MeldelixADMManager {
	private static final String TAG = "MeldelixADM";
	private static final String mUnityObject = "MeldelixUnityCallbacks";
	private static final String mUnityMethod = "HandleCallbacks";

	/**
	 * Created once and reused by later registration calls.
	 */
	static ADM adm = null;
	
	/**
	 * Shared with the service callbacks, which arrive asynchronously; a second _RegisterForADM
	 * call before they fire replaces the key they report.
	 */
	static String registerCallbackKey;

	public static void _RegisterForADM(final Activity activity, final String callbackKey) {
		// Registration runs on the UI thread
		activity.runOnUiThread(new Runnable() {

			public void run() {
				Log.d(TAG, "******Calling _RegisterForADM");
				boolean isAdmSupported = false;

				try {
					// Throws when the ADM library is not on the device, which skips the rest of
					// the try and falls through to the unsupported response.
					Class.forName("com.amazon.device.messaging.ADM");
					registerCallbackKey = callbackKey;
					if (adm == null) {
						adm = new ADM(activity);
					}
					if (adm.isSupported()) {
						final String registrationId = adm.getRegistrationId();
						// A null id means the device has not registered yet; registration then
						// finishes asynchronously in the service's onRegistered.
						if (registrationId == null) {
							Log.d(TAG, "Start ADM Register");
							adm.startRegister();
						} else {
							Log.d(TAG,"ADM already have Registration Id :" + registrationId);
							sendRegistrationId(registrationId);
						}
						// Set only after every step succeeds, so any exception above also yields
						// the unsupported response.
						isAdmSupported = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "ADM register failed");
					e.printStackTrace();
				}

				if (!isAdmSupported) {
					Log.d(TAG, "You cannot register for ADM since the device is not supported");
					final Map<String, Object> responseDictionary = new HashMap<String, Object>();
					// Uses the parameter rather than the static key because the key is never
					// stored when the class lookup fails.
					responseDictionary.put("callbackKey", callbackKey);

					responseDictionary.put("responseError","You cannot register for ADM since the device is not supported");
					final Type typeObj = new TypeToken<HashMap<String, Object>>() {}.getType();
					final String responseString = new Gson().toJson(responseDictionary, typeObj);

					Log.d(TAG,"******sending back the registrationId after registering with ADM: "	+ responseString);
					UnityPlayer.UnitySendMessage(mUnityObject, mUnityMethod,responseString);
				}

			}

		});
	}

	/**
	 * Produces JSON shaped like
	 * {"callbackKey":"k","response":{"deviceToken":"id","transport":"ADM"}}; key order follows
	 * HashMap and is not fixed.
	 */
	public static void sendRegistrationId(String registrationId) {

		final Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", registerCallbackKey);

		final Map<String, String> data = new HashMap<String, String>();
		data.put("deviceToken", registrationId);
		data.put("transport", "ADM");
		responseDictionary.put("response", data);

		final Type typeObj = new TypeToken<HashMap<String, Object>>() {}.getType();
		final String responseString = new Gson().toJson(responseDictionary,typeObj);
		Log.d(TAG, "******sending back the registrationId after registering with ADM: "+ responseString);

		UnityPlayer.UnitySendMessage(mUnityObject,mUnityMethod, responseString);

	}

	/**
	 * Sends {"callbackKey":"k","responseError":message}, the same error shape _RegisterForADM uses
	 * for unsupported devices.
	 */
	public static void sendRegistrationError(String message) {

		final Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", registerCallbackKey);
		responseDictionary.put("responseError",message);
		final Type typeObj = new TypeToken<HashMap<String, Object>>() {}.getType();
		final String responseString = new Gson().toJson(responseDictionary, typeObj);

		Log.d(TAG,"******sending back the registration error after registering with ADM: "+ responseString);
		UnityPlayer.UnitySendMessage(mUnityObject, mUnityMethod,responseString);
	}

}
