/*
 * Unity host activity wired to the native layer. It initializes ZDK on create, starts and stops
 * analytics tracking with its own start and stop, and forwards activity results to ZDK. It also
 * turns notification intents into Unity messages whose target object and method are named inside
 * the JSON payload.
 */
package com.meldelix.cxx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ZDKUnityPlayerNativeActivity extends UnityPlayerNativeActivity {
	private static final String TAG = "ZDKUnityPlayerNativeActivity";

	private static final String GAME_OBJECT = "gameObject";
	private static final String GAME_METHOD = "gameMethod";
	private static final String USER_DATA = "userData";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate invoked");

		ZDK.onCreateMainActivity(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d(TAG, "Google Analytics Started");
		// Unlike MeldelixUnityActivity, no isClass check is made here, so EasyTracker must be on
		// the classpath.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();

		Log.d(TAG, "Google Analytics Stopped");
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onCreate onActivityResult invoked requestCode " + requestCode + " resultCode " + resultCode);		
		ZDK.onActivityResult(this, requestCode, resultCode, data);
    }

	/**
	 * setIntent is never called here, so getIntent keeps returning the intent that launched the
	 * activity.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		try
		{
			Bundle extras = intent.getExtras();
	
			// For userData {"gameObject":"Hud","gameMethod":"OnPush","id":7}, the game receives
			// {"id":7} at Hud.OnPush. A payload missing either key is dropped, and malformed JSON
			// is only logged.
			if (extras != null && extras.containsKey(USER_DATA)){
				JSONObject userData = new JSONObject(extras.getString(USER_DATA)); 
				
				if(userData.has(GAME_OBJECT) && userData.has(GAME_METHOD))
				{
					String gameObject = userData.getString(GAME_OBJECT);
					String gameMethod = userData.getString(GAME_METHOD);
					
					// remove the wrapper
					userData.remove(GAME_OBJECT);
					userData.remove(GAME_METHOD);
					
					// Send the game a message with the data
					UnityPlayer.UnitySendMessage(gameObject, gameMethod, userData.toString());
				}
			}
		}
		catch(JSONException e)
		{
			Log.d(TAG,e.toString() + e.getMessage());
		}
		catch(Exception e)
		{
			Log.d(TAG,e.toString() + e.getMessage());
		}
	}
}
