package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for Amazon Device Messaging, a service of Amazon devices. Supported where the
 * manufacturer is Amazon; the registration id it hands out is kept in the app's preferences, and
 * is delivered as a registration intent to the app's ADM receiver.
 */
public class ADM {
	public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFERENCES = "com.amazon.device.messaging";

	private final Context context;

	public ADM(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean isSupported() {
		return "Amazon".equals(Build.MANUFACTURER);
	}

	public String getRegistrationId() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, null);
	}

	public void startRegister() {
		String registrationId = UUID.randomUUID().toString();
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(EXTRA_REGISTRATION_ID, registrationId).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.sendBroadcast(intent);
	}
}
