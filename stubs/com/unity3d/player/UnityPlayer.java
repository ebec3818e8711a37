package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player: records each message sent to the game, in order, and
 * logs it, so that a run shows what the game would receive.
 */
public class UnityPlayer {
	private static final String TAG = "UnityPlayer";

	/** Each message as { gameObject, method, message }. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] { gameObject, method, message });
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
