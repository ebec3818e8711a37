/*
 * Notifies every statically registered listener with this Application after the framework's
 * onCreate. Listeners registered after that point are never called.
 */
package com.meldelix.MeldelixUnityActivity;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MeldelixUnityApplication extends Application {
	private static final String TAG = "MeldelixUnityApplication";	
	/**
	 * Nothing removes listeners and duplicates are not checked, so a listener added twice is
	 * notified twice.
	 */
	public static void registerListener(Listener listener) {
		listeners.add(listener);
	}
	private static List<Listener> listeners = new ArrayList<Listener>();
	
	private void notifyOnCreateResult() {
		for (Listener listener : listeners) {
			listener.onNotify(this);
		}
	}
	
	@Override
	public void onCreate() 
	{
		Log.d(TAG, "onCreate called!");
		super.onCreate();
		notifyOnCreateResult();
		
		// Checks whether the Crittercism plugin is present; the result is unused
		MeldelixUnityUtils.isClass(this, "com.crittercism.unity.CrittercismAndroid");
	}
	
	public interface Listener{
		public void onNotify(MeldelixUnityApplication application);
	}
}
