/*
 * Hosts the Unity player as a full-screen activity and bridges Android events into the game.
 * System bars are hidden on create and start, and hidden again after focus returns or the system
 * UI changes. Launch URIs and local-notification extras are written to private shared preferences
 * for the game to read. Notifications that reach an already running activity, and memory warnings,
 * go straight to the game through UnityPlayer.UnitySendMessage. Activity results go first to the
 * economy module, when its class is present, and then to each listener in the static registry.
 */
package com.meldelix.MeldelixUnityActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.meldelix.economy.MeldelixEconomy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MeldelixUnityActivity extends UnityPlayerNativeActivity {
	/**
	 * An intent whose extras contain this key is treated as a push notification, and the String
	 * stored under it is passed to the game unchanged.
	 */
	public static final String GCM_KEY_FOR_IDENTIFICATION = "gcm";
	private static final String TAG = "MeldelixUnityActivity";
	
	/**
	 * The list is static, so it outlives any one activity instance; nothing removes entries and
	 * duplicates are not checked, so a listener registered twice is called twice per result.
	 */
	public static void registerListener(Listener listener) {
		listeners.add(listener);
	}
	private static List<Listener> listeners = new ArrayList<Listener>();
	
	/**
	 * Listeners run in registration order on the calling thread; an exception from one skips the
	 * rest and is caught and logged by onActivityResult.
	 */
	private void notifyOnActivityResult(int requestCode, int resultCode, Intent data) {
		for (Listener listener : listeners) {
			listener.onNotify(requestCode, resultCode, data, this);
		}
	}
	
	//This is used to handle a PUSH Notification callback invocation
	private static final String GAME_OBJECT = "MeldelixUnityCallbacks";
	/**
	 * UnitySendMessage targets a scene object and method by name, so these strings must match the
	 * object and method names in the game.
	 */
	private static final String GAME_METHOD_PUSHNOTIFICATION = "ReceivePushNotification";
	private static final String GAME_METHOD_LOCALNOTIFICATION = "ReceiveLocalNotification";

	/**
	 * This extra marks a local notification; onNewIntent forwards its value directly, while
	 * sendNotifLaunchExtras stores all extras when it is present.
	 */
	private static final String USER_INFO = "userInfo";

	// This snippet hides the system bars.
	private void hideSystemUi() {
		// Each call installs a fresh listener on the decor view, so the bars are hidden again
		// whenever the system changes their visibility, for example after a swipe.
		View decorView = setVisibilityFlags();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				setVisibilityFlags();
			}
		});
	}

	/**
	 * The decor view is returned so that hideSystemUi attaches its listener to the same view whose
	 * flags were set.
	 */
	private View setVisibilityFlags(){
		View decorView = getWindow().getDecorView();
		// Set the content to appear under the system bars so that the
		// content doesn't resize when the system bars hide and show.
		int uiOptions = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			// IMMERSIVE_STICKY lets a swipe show the bars only briefly, without clearing the hide
			// flags.
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		// setSystemUiVisibility is called only on API 19 (KitKat) and later, so on older devices
		// the computed flags are never applied.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(uiOptions);
		}

		return decorView;
	}

	/**
	 * The Runnable is kept in a field so that every focus gain posts the same instance.
	 */
	private Runnable decor_view_settings = new Runnable() {
		@Override
		public void run() {
			setVisibilityFlags();
		}
	};

	private Handler mHandler = new Handler();

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time focus returns, another run is queued on mHandler, which is bound to the thread
		// that built the activity; extra runs only reapply the same flags.
		if (hasFocus) {
			// Reapply the visibility flags shortly after focus returns
			mHandler.postDelayed(decor_view_settings, 500);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		hideSystemUi();

		// The economy class is looked up at run time so the activity still works when that module
		// is absent; Build.MANUFACTURER then selects one of the two registrations.
		if(MeldelixUnityUtils.isClass(this, "com.meldelix.economy.MeldelixEconomy"))
		{
			if(MeldelixUnityUtils.isKindle())
			{
				MeldelixEconomy.registerForAmazon(this);
			}
			else
			{
				MeldelixEconomy.registerForGooglePlay(this);			
			}
		}
		
		Log.d(TAG, "onCreate called!");
	}
	
	@Override
	public void onStart() {
		super.onStart();

		hideSystemUi();

		try
		{
			if(MeldelixUnityUtils.isClass(this, "com.google.analytics.tracking.android.EasyTracker"))
			{
				Log.d(TAG,"Google Analytics Started");
				EasyTracker.getInstance(this).activityStart(this);
			}

			// This runs on every start, not only at first launch, so the stored values are
			// rewritten from whatever getIntent returns; onNewIntent updates that intent through
			// setIntent.
			sendLaunchData(getIntent());
			sendNotifLaunchExtras(getIntent());
		}
		catch(Exception e)
		{
			// A failure in the analytics or preference steps is only logged; it does not stop the
			// activity from starting.
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try
		{
			if(MeldelixUnityUtils.isClass(this, "com.google.analytics.tracking.android.EasyTracker"))
			{
				Log.d(TAG, "Google Analytics Stopped");
				EasyTracker.getInstance(this).activityStop(this);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		try
		{
			super.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, "onCreate onActivityResult invoked requestCode " + requestCode + " resultCode " + resultCode);
	
			if(MeldelixUnityUtils.isClass(this, "com.meldelix.economy.MeldelixEconomy"))
			{
				// The economy module handles the result before the registered listeners see it.
				MeldelixEconomy.handleActivityResult(requestCode, resultCode, data);
			}

			notifyOnActivityResult(requestCode, resultCode, data);
		}
		catch(Exception e)
		{
			if(e != null && e.getMessage() != null)
			{
				Log.e(TAG, e.getMessage());				
			}
			else
			{
				Log.e(TAG, "onCreate onActivityResult failed");
			}
		}
    }


	// Back button is disabled
	@Override
	public void onBackPressed()
	{

	}

	@Override
	public void onNewIntent(Intent intent)
	{
		try
		{		
			Log.d(TAG, "MeldelixUnityActivity onNewIntent");
			Bundle extras = intent.getExtras();
			Log.d(TAG, "Received extras in MeldelixUnityActivity: "+extras);
			// Replaces the activity's intent so that a later onStart reads this intent's URI and
			// extras.
			setIntent(intent);
			super.setIntent(intent);

			// The two checks are independent, so an intent carrying both keys sends two messages.
			if (extras != null && extras.containsKey(GCM_KEY_FOR_IDENTIFICATION)){
				Log.d(TAG, "*******MeldelixUnityActivity got a GCM");
				// A non-String value under this key throws ClassCastException; the catch below
				// logs it, and sendLaunchData is then skipped.
				String extraData = (String) extras.get(GCM_KEY_FOR_IDENTIFICATION);
	
				// Send the game a message with the data
				UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD_PUSHNOTIFICATION, extraData);
			}
			
			if (extras != null && extras.containsKey(USER_INFO)){
				Log.d(TAG, "*******MeldelixUnityActivity got a localnotification");
				String userInfo = extras.getString(USER_INFO);
	
				// Send the game a message with the data
				UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD_LOCALNOTIFICATION, userInfo);
			}
			
			sendLaunchData(intent);
		}
		catch(Exception e)
		{
			Log.d(TAG,e.toString() + e.getMessage());
		}
	}
	/**
	 * Writes the intent's data URI as text under ReceiveLaunchData, in a preferences file named
	 * after the package; an intent without a URI leaves the earlier value in place. commit writes
	 * synchronously on this thread.
	 */
	public void sendLaunchData(Intent intent)
	{
		if (intent != null && intent.getData() != null)
		{
			Log.d(TAG, "*******MeldelixUnityActivity getData is valid and store in player preference");
			Uri data = intent.getData();

			SharedPreferences preferences = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();

			Log.d(TAG, "sendLaunchData(intent) sendLaunchData - data == "+data.toString());
			editor.putString("ReceiveLaunchData", data.toString());
			editor.commit();
		}
	}
	
	public void sendNotifLaunchExtras(Intent intent)
	{
		Log.d(TAG, "MeldelixUnityActivity sendNotifLaunchExtras");
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(USER_INFO))
		{
			Log.d(TAG, "*******MeldelixUnityActivity getExtra is valid and store in player preference");
			 
			SharedPreferences preferences = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			
			// Each extra's value is appended verbatim after its quoted key, so extras {userInfo:
			// "{\"id\":3}"} yield {"source":"local_notif","userInfo":{"id":3}}; missing or
			// non-String values become empty text.
			String obj = "{\"source\":\"local_notif\"";
			Bundle extras = intent.getExtras();

	        // Builds a JSON string from all the "extra" data in the intent
	        if (extras != null && extras.keySet() != null){
	        	Log.d(TAG, "sendNotifLaunchExtras(intent) - intent.getExtras() == "+extras.toString());

	        	// Iterate all the extra data and build a JSON string to pass to Unity
	        	Set<String> keys = extras.keySet();
	        	
	        	for (String key : keys) {
	                String value = extras.getString(key);
	                value = (value!=null)?value:"";
	                obj += ",\""+key+"\":"+value;
	            }
	        }

	        obj += "}";
			Log.d(TAG, "sendNotifLaunchExtras(intent) - launchData == "+obj);
			editor.putString("ReceiveLaunchExtras", obj);
			editor.commit();
		}
	}

	@Override
    public void onTrimMemory( int level ){
        // Every trim level, including mild ones, is reported to the game as a low-memory warning.
        onLowMemory();
    }

    @Override
    public void onLowMemory(){
        sendLowMemoryToUnity();
    }

    public void sendLowMemoryToUnity()
	{
    	// Memory warnings go to a different game object than the notification callbacks.
    	final String GAME_OBJECT = "Managers";
		final String MESSAGE = "appDidReceiveMemoryWarning";
		final String data = "low memory";

		// Send the game a message with the data
		UnityPlayer.UnitySendMessage(GAME_OBJECT, MESSAGE, data);
    }
	
	/**
	 * Receives each activity result after the economy module, together with the activity that got
	 * it.
	 */
	public interface Listener{
		public void onNotify(int requestCode, int resultCode, Intent data, MeldelixUnityActivity activity);
	}
}
