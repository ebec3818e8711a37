package com.meldelix.sdk.economy;

import android.content.Intent;

/** Stand-in for the SDK's economy (billing) manager: one instance, which records the last activity result. */
public class EconomyManager {
	private static EconomyManager sharedManager;

	public int requestCode;

	public static EconomyManager getSharedManager() {
		if (sharedManager == null) {
			sharedManager = new EconomyManager();
		}
		return sharedManager;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
	}
}
