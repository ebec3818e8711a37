/*
 * Routes each intent by its action, then by its error or unregistered extra; any other intent
 * counts as a registration.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for ADM's handler service: turns each ADM intent into onRegistered,
 * onRegistrationError, onUnregistered or onMessage.
 */
public abstract class ADMMessageHandlerBase extends IntentService {

	public ADMMessageHandlerBase(String name) {
		super(name);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(intent);
		} else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
			onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
		} else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
			onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
		} else {
			onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
		}
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String error);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);
}
