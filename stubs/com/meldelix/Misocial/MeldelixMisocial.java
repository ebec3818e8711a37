package com.meldelix.Misocial;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the social sign-in plugin: records the last activity result handed to it. */
public class MeldelixMisocial {
	public static int requestCode;

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		MeldelixMisocial.requestCode = requestCode;
	}
}
