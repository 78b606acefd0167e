/*
 * Stand-in for Fabric's crash-reporting bootstrap, which no registry serves: starting the kits
 * does nothing, and nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}
