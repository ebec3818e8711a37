/*
 * Robolectric tests for the ADM push path: registering through MeldelixADMManager._RegisterForADM,
 * ADM intents that the manifest receiver hands to MeldelixADMIntentService, and the replies the
 * game gets, read from the UnityPlayer stub's message list. Robolectric only records started
 * services, so deliverStartedService runs the recorded service by hand after each intent.
 * onlyReply consumes exactly one message, so each check sees only replies produced since the
 * previous one. Shared static state is reset in setUp so that no test depends on another.
 */
package com.meldelix.ADM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.messaging.ADM;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MeldelixADMTest {
	private Application application;
	private Activity activity;

	@Before
	public void setUp() {
		// The stub's list is static and outlives each test, and onlyReply's exact count would fail
		// on leftovers.
		UnityPlayer.messages.clear();
		MeldelixADMManager.adm = null;
		application = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(MeldelixUnityActivity.class).setup().get();
	}

	/** What Android does with an ADM intent: the manifest's receiver gets it, then the service it starts runs. */
	private void deliverStartedService() {
		// Delivers the pending broadcast to the receiver, which starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(application).getNextStartedService();
		assertNotNull(started);
		// handleIntent runs onHandleIntent synchronously, so the replies are recorded as soon as
		// this returns.
		Robolectric.buildIntentService(MeldelixADMIntentService.class, started).create().handleIntent();
	}

	private void broadcast(Intent intent) {
		application.sendBroadcast(intent.setPackage(application.getPackageName()));
		deliverStartedService();
	}

	private JsonObject onlyReply() {
		assertEquals(1, UnityPlayer.messages.size());
		// Removing rather than reading lets a test call onlyReply again for its next reply.
		String[] message = UnityPlayer.messages.remove(0);
		assertEquals("MeldelixUnityCallbacks", message[0]);
		assertEquals("HandleCallbacks", message[1]);
		return JsonParser.parseString(message[2]).getAsJsonObject();
	}

	@Test
	public void amazonDeviceRegistersThroughReceiverAndService() {
		// With this manufacturer the ADM stub reports itself supported.
		ShadowBuild.setManufacturer("Amazon");
		MeldelixADMManager._RegisterForADM(activity, "k");
		// The first registration answers nothing at once; the reply comes only after the stub's
		// registration broadcast reaches the service.
		assertTrue(UnityPlayer.messages.isEmpty());
		deliverStartedService();
		JsonObject reply = onlyReply();
		assertEquals("k", reply.get("callbackKey").getAsString());
		JsonObject response = reply.getAsJsonObject("response");
		assertEquals("ADM", response.get("transport").getAsString());
		String token = response.get("deviceToken").getAsString();

		// No service is run here: the second call replies synchronously with the token stored by
		// the first, under the new key.
		MeldelixADMManager._RegisterForADM(activity, "again");
		reply = onlyReply();
		assertEquals("again", reply.get("callbackKey").getAsString());
		assertEquals(token, reply.getAsJsonObject("response").get("deviceToken").getAsString());
	}

	@Test
	public void failuresReplyWithResponseErrorAndTheKey() {
		// Robolectric's default manufacturer is not Amazon, so ADM is unsupported and the error
		// reply comes at once.
		MeldelixADMManager._RegisterForADM(activity, "k");
		JsonObject reply = onlyReply();
		assertEquals("k", reply.get("callbackKey").getAsString());
		assertEquals("You cannot register for ADM since the device is not supported", reply.get("responseError").getAsString());

		// The error extra routes this to onRegistrationError, and the reply is expected to carry
		// "k", the key of the refused call.
		broadcast(new Intent(ADM.ACTION_REGISTRATION).putExtra(ADM.EXTRA_ERROR, "SERVICE_NOT_AVAILABLE"));
		reply = onlyReply();
		assertEquals("k", reply.get("callbackKey").getAsString());
		assertEquals("SERVICE_NOT_AVAILABLE", reply.get("responseError").getAsString());
	}

	@Test
	public void pushMessageBecomesNotificationThatOpensTheGame() {
		// The title is expected from "title", and both the text and the big text from
		// android.alert, under notification id 1.
		broadcast(new Intent(ADM.ACTION_RECEIVE).putExtra("payload", "{\"title\":\"T\",\"android\":{\"alert\":\"A\"}}"));
		Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("A", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
		assertEquals(1, notification.actions.length);
		// The tap intent must open MeldelixUnityActivity and carry the message under "gcm"; only
		// that it mentions "payload" is checked.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MeldelixUnityActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getStringExtra("gcm").contains("payload"));
	}

	@Test
	public void messagesWithoutAndroidPartOrJsonOrExtrasShowNothing() {
		// Three messages that must post nothing and throw nothing: JSON without an android object,
		// a payload that is not JSON, and no extras at all.
		broadcast(new Intent(ADM.ACTION_RECEIVE).putExtra("payload", "{\"title\":\"T\"}"));
		broadcast(new Intent(ADM.ACTION_RECEIVE).putExtra("payload", "not json"));
		broadcast(new Intent(ADM.ACTION_RECEIVE).putExtras(new Bundle()));
		assertEquals(0, shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
