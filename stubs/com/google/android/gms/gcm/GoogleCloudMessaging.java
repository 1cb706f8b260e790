// Stand-in for Google Cloud Messaging (play-services gcm, a push service that can't be had):
// register hands out a new registration id for the device; no messages are ever pushed.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		// Made locally, a fresh random id; real GCM asks Google's servers.
		return "gcm-" + UUID.randomUUID();
	}
}
