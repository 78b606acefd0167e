/*
 * Reads the update interval from preferences as hours and minutes and hands it to AlarmManager, so
 * the service start repeats from the moment the broadcast arrives.
 */
package de.belvevik;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Schedules a repeating alarm that starts ScheduleTask through its action in this package. It does this
 * only if one of the update preferences is on.
 */
public class StartupIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("updatepref", false) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("updatewidgetpref", true)) {Intent serviceIntent = new Intent(); 

		serviceIntent.setAction(context.getPackageName()+".ScheduleTask"); 
		serviceIntent.setPackage(context.getPackageName());
		alarm(context, serviceIntent);}
	} 


	/**
	 * "updatetimepref" must hold "H:MM" with a colon. The default "00:15" gives 0*3600000 +
	 * 15*60000 = 900000 ms, a 15-minute interval.
	 */
	private  void alarm(Context context, Intent it) { 

		String settime = PreferenceManager.getDefaultSharedPreferences(context).getString("updatetimepref","00:15");
		
		
		int hours = Integer.parseInt(settime.substring(0, settime.indexOf(":")));
		int minutes = Integer.parseInt(settime.substring(settime.indexOf(":")+1));
		
		// The current time is the first trigger, so ScheduleTask starts almost at once.
		Calendar calendar = Calendar.getInstance(); 
        long intervalMillis = hours*1000*60*60+minutes*1000*60;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Request code 1 with an equal intent yields the same PendingIntent, so receiving the
        // broadcast again replaces the alarm instead of adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis, 
                PendingIntent.getService(context, 1, it, 0));
        
        
         } 

}
