/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry serves: a caught exception
 * handed to logException goes to the device log instead of a reporting service.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "caught exception", throwable);
	}
}
