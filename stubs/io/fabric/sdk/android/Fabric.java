/*
 * Stand-in for Fabric's crash-reporting bootstrap, which no registry serves. It only remembers the
 * kits it is started with; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

	private static List<Kit> kits;

	public static void with(Context context, Kit... started) {
		kits = Arrays.asList(started);
	}
}
