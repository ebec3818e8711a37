package com.meldelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldelix.ADM.MeldelixADMManager;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.cxx.ZDKUnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the hosts' part (Android launches the activities, Unity's scripts ask for ADM)
 * and prints what reached Unity. It asserts nothing; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		MeldelixUnityActivity game = Robolectric.buildActivity(MeldelixUnityActivity.class).setup().get();
		System.out.println("created: " + game.getClass().getName());
		ZDKUnityPlayerNativeActivity zdk = Robolectric.buildActivity(ZDKUnityPlayerNativeActivity.class).setup().get();
		System.out.println("created: " + zdk.getClass().getName());

		MeldelixADMManager._RegisterForADM(game, "start");
		shadowOf(Looper.getMainLooper()).idle();

		for (String[] message : UnityPlayer.messages) {
			System.out.println("UnityPlayer received " + message[0] + "." + message[1] + ": " + message[2]);
		}
	}
}
