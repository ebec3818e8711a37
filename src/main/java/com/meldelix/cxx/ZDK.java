/*
 * Static glue between Android activities and the native layer. onCreateMainActivity loads the
 * shared library and creates the native context, onSwitchActivity points that context at another
 * activity, and onActivityResult routes results by request code.
 */
package com.meldelix.cxx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldelix.Misocial.MeldelixMisocial;
import com.meldelix.sdk.cxx.CXXContext;
import com.meldelix.sdk.economy.EconomyManager;

public class ZDK {
	private static final String TAG = "AndroidUnityZDKPlugin";

	public static void onCreateMainActivity(Context activity) {
		Log.d(TAG, "ZDK onCreateMainActivity invoked");		
		
		// The library is loaded before any CXXContext call in this method.
		System.loadLibrary("android_shared");
		CXXContext.createCXXContext(activity);
		CXXContext.setAndroidContext(activity);
	}

	public static void onSwitchActivity(Context activity) {
		Log.d(TAG, "ZDK onSwitchActivity invoked");
		CXXContext.setAndroidContext(activity);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "ZDK onActivityResult invoked");		
		// Request codes must match exactly; results with any other code are only logged.
		if (requestCode==10001) {
			EconomyManager.getSharedManager().handleActivityResult(requestCode, resultCode, data);
		}
		if(requestCode==64206){
			Log.d(TAG, "ZDK onActivityResult invoked and we are inside Zyngamisocial if stmt");
			MeldelixMisocial.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

}
