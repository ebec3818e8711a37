/*
 * Robolectric tests of MeldelixUnityActivity and MeldelixUnityApplication, observed through what
 * the stubs record: messages to Unity, the economy's store and request code, and EasyTracker's
 * activities. They cover immersive mode, store choice by manufacturer, launch data saved to
 * preferences, notification taps and activity results passed on, memory warnings, the back key and
 * analytics. Only the message list is cleared before each test; the other records are overwritten
 * by the calls each test checks.
 */
package com.meldelix.MeldelixUnityActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.meldelix.cxx.ZDKUnityPlayerNativeActivity;
import com.meldelix.economy.MeldelixEconomy;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MeldelixUnityActivityTest {
	/**
	 * The activity may set other visibility flags, so checks mask with these three and compare
	 * only them.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
	}

	/**
	 * Count and order are both checked, so a message sent during setup also fails the assertion.
	 */
	private static void assertMessages(String[]... expected) {
		assertEquals(expected.length, UnityPlayer.messages.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], UnityPlayer.messages.get(i));
		}
	}

	@Test
	public void startHidesSystemUiAndRegistersEconomyForGooglePlay() {
		ActivityController<MeldelixUnityActivity> controller = Robolectric.buildActivity(MeldelixUnityActivity.class).setup();
		View decor = controller.get().getWindow().getDecorView();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
		assertEquals("GooglePlay", MeldelixEconomy.store);

		// With the activity's listener still attached, running the looper is enough for the
		// cleared flags to return.
		decor.setSystemUiVisibility(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		decor.setOnSystemUiVisibilityChangeListener(null);
		decor.setSystemUiVisibility(0);
		controller.get().onWindowFocusChanged(true);
		// After focus returns with the listener removed, the flags are still clear at 499 ms and
		// back at 500 ms, so the re-hide is expected 500 ms after focus.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(0, decor.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
	}

	@Test
	public void kindleRegistersEconomyForAmazon() {
		ShadowBuild.setManufacturer("Amazon");
		// Only create runs, so the store is expected to be chosen in onCreate.
		Robolectric.buildActivity(MeldelixUnityActivity.class).create();
		assertEquals("Amazon", MeldelixEconomy.store);
	}

	@Test
	public void launchDataAndLocalNotificationExtrasAreStored() {
		Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse("meldelix://open?a=1")).putExtra("userInfo", "{\"id\":7}");
		ActivityController<MeldelixUnityActivity> controller = Robolectric.buildActivity(MeldelixUnityActivity.class, start).setup();
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.meldelix.cxx", Context.MODE_PRIVATE);
		assertEquals("meldelix://open?a=1", preferences.getString("ReceiveLaunchData", null));
		// userInfo is expected nested as a JSON object, not a quoted string, beside source
		// local_notif.
		assertEquals("{\"source\":\"local_notif\",\"userInfo\":{\"id\":7}}", preferences.getString("ReceiveLaunchExtras", null));

		// A later intent overwrites the saved launch data.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("meldelix://later")));
		assertEquals("meldelix://later", preferences.getString("ReceiveLaunchData", null));
	}

	@Test
	public void notificationTapsReachTheRunningGame() throws Exception {
		// singleTask makes a tap reuse the running activity through onNewIntent, which
		// controller.newIntent drives here.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), MeldelixUnityActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

		ActivityController<MeldelixUnityActivity> controller = Robolectric.buildActivity(MeldelixUnityActivity.class).setup();
		controller.newIntent(new Intent().putExtra("gcm", "Bundle[{payload=p}]"));
		controller.newIntent(new Intent().putExtra("userInfo", "{\"id\":7}"));
		// The intent with neither gcm nor userInfo sends nothing, and each extra is passed to
		// Unity unchanged.
		controller.newIntent(new Intent().putExtra("other", "x"));
		assertMessages(new String[] { "MeldelixUnityCallbacks", "ReceivePushNotification", "Bundle[{payload=p}]" },
				new String[] { "MeldelixUnityCallbacks", "ReceiveLocalNotification", "{\"id\":7}" });
	}

	@Test
	public void activityResultReachesEconomyAndListeners() {
		final int[] notified = { 0 };
		MeldelixUnityActivity.registerListener((requestCode, resultCode, data, activity) -> notified[0] = requestCode);
		MeldelixUnityActivity activity = Robolectric.buildActivity(MeldelixUnityActivity.class).setup().get();
		// One result is expected at both MeldelixEconomy and the registered listener, with the
		// same request code.
		activity.onActivityResult(4242, Activity.RESULT_OK, new Intent());
		assertEquals(4242, MeldelixEconomy.requestCode);
		assertEquals(4242, notified[0]);
	}

	@Test
	public void lowMemoryWarnsTheGameAndBackDoesNothing() {
		MeldelixUnityActivity activity = Robolectric.buildActivity(MeldelixUnityActivity.class).setup().get();
		activity.onLowMemory();
		// Each call sends one identical warning, hence two entries.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		String[] warning = { "Managers", "appDidReceiveMemoryWarning", "low memory" };
		assertMessages(warning, warning);

		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void analyticsTracksBothActivitiesWhileStarted() {
		// The stub always returns one tracker, so it sees both activity types; each must add
		// itself when started and remove itself by stop.
		EasyTracker tracker = EasyTracker.getInstance(RuntimeEnvironment.getApplication());
		for (Class<? extends Activity> type : Arrays.asList(MeldelixUnityActivity.class, ZDKUnityPlayerNativeActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
			assertTrue(tracker.activities.contains(controller.get()));
			controller.pause().stop();
			assertFalse(tracker.activities.contains(controller.get()));
		}
	}

	@Test
	public void applicationNotifiesListenersOnCreate() {
		// The cast succeeds only if the manifest names MeldelixUnityApplication as the
		// application.
		MeldelixUnityApplication application = (MeldelixUnityApplication) RuntimeEnvironment.getApplication();
		final MeldelixUnityApplication[] notified = { null };
		MeldelixUnityApplication.registerListener(created -> notified[0] = created);
		// Robolectric ran onCreate before the test, so it is called again once the listener is
		// registered; the listener must get this same application.
		application.onCreate();
		assertSame(application, notified[0]);
	}
}
