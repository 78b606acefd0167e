/*
 * Keeps one shared analytics Tracker in a static field. CreateTracker must run first, building it
 * from the global_tracker XML; before that, getTracker logs an error and returns null.
 */
package de.belvevik.Tracking;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.belvevik.R;

public class WpTracking {

	public static Tracker mTrackers;

	public static void CreateTracker(Context context){
	mTrackers = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
	}

	public static Tracker getTracker(){
		if(mTrackers == null){
			Log.e("Tracking","No Tracker Created");
			return null;
		} else {
			return mTrackers;
		}
	}
}
