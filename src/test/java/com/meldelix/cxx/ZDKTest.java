/*
 * Robolectric tests of ZDKUnityPlayerNativeActivity and ZDK against the native SDK, economy and
 * social stubs. Creating the activity is expected to hand it to CXXContext, and
 * ZDK.onSwitchActivity to replace it. Activity results are routed by request code, 10001 to
 * EconomyManager and 64206 to MeldelixMisocial, and a userData intent becomes at most one
 * UnitySendMessage call.
 */
package com.meldelix.cxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.meldelix.Misocial.MeldelixMisocial;
import com.meldelix.sdk.cxx.CXXContext;
import com.meldelix.sdk.economy.EconomyManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ZDKTest {
	private ActivityController<ZDKUnityPlayerNativeActivity> controller;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		controller = Robolectric.buildActivity(ZDKUnityPlayerNativeActivity.class).setup();
	}

	@Test
	public void createLoadsNativeSdkAndSwitchHandsItANewContext() {
		assertSame(controller.get(), CXXContext.androidContext);
		Activity other = Robolectric.buildActivity(Activity.class).get();
		ZDK.onSwitchActivity(other);
		assertSame(other, CXXContext.androidContext);
	}

	@Test
	public void activityResultsAreRoutedByRequestCode() {
		EconomyManager economy = EconomyManager.getSharedManager();
		// The manager is a singleton and the social code a static field, so values left by earlier
		// tests are cleared first.
		economy.requestCode = 0;
		MeldelixMisocial.requestCode = 0;

		controller.get().onActivityResult(10001, Activity.RESULT_OK, null);
		assertEquals(10001, economy.requestCode);
		assertEquals(0, MeldelixMisocial.requestCode);

		controller.get().onActivityResult(64206, Activity.RESULT_OK, null);
		assertEquals(10001, economy.requestCode);
		assertEquals(64206, MeldelixMisocial.requestCode);

		// 7 matches neither code, so both keep their last values.
		controller.get().onActivityResult(7, Activity.RESULT_OK, null);
		assertEquals(10001, economy.requestCode);
		assertEquals(64206, MeldelixMisocial.requestCode);
	}

	@Test
	public void userDataIntentSendsTheRestToTheNamedMethod() {
		controller.newIntent(new Intent().putExtra("userData", "{\"gameObject\":\"Shop\",\"gameMethod\":\"Open\",\"item\":3}"));
		// Without gameObject, or when userData is not JSON, nothing is sent; only the first intent
		// yields a message, carrying the JSON left once gameObject and gameMethod are removed.
		controller.newIntent(new Intent().putExtra("userData", "{\"gameMethod\":\"Open\",\"item\":4}"));
		controller.newIntent(new Intent().putExtra("userData", "not json"));
		assertEquals(1, UnityPlayer.messages.size());
		assertArrayEquals(new String[] { "Shop", "Open", "{\"item\":3}" }, UnityPlayer.messages.get(0));
	}
}
