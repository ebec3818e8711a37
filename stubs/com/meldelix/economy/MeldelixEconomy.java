package com.meldelix.economy;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the economy (billing) plugin: records the store it is registered for and the request
 * code of the last activity result handed to it. It reports no purchase.
 */
public class MeldelixEconomy {
	public static String store;
	public static int requestCode;

	public static void registerForAmazon(Activity activity) {
		store = "Amazon";
	}

	public static void registerForGooglePlay(Activity activity) {
		store = "GooglePlay";
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		MeldelixEconomy.requestCode = requestCode;
	}
}
