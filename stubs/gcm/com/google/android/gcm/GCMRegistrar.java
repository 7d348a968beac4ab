/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves.
 * It signs up with no Google service: register() makes a registration id on the device and hands it to the
 * app's <package>.GCMIntentService as the REGISTRATION intent that Google's service would have sent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** The stand-in runs on any device. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is checked by the build (aapt), not at run time. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}
}
