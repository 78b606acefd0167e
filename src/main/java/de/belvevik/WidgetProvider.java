/*
 * Drives the home-screen widget: onUpdate inflates the widget layout, makes its background
 * transparent when the "widget_trans" preference is set, binds five click targets to
 * PendingIntents, pushes the views to every widget ID and starts WidgetUpdateService with the
 * UPDATE action. Clicks other than the launcher icon are routed back to that service with their
 * own action and the widget IDs, while the launcher icon opens WPClientActivity. A CALL_UPDATE
 * broadcast reruns onUpdate for all placed instances, and deleting widgets cancels the alarm
 * registered under the update service's PendingIntent.
 */
package de.belvevik;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider{
	//intent actions handled by the widget
	public static String WIDGET_PUSH_LEFT = "LEFT";
	public static String WIDGET_PUSH_RIGHT = "RIGHT";
	public static String WIDGET_UPDATE = "UPDATE";
	public static String START_INTENT = "STARTINTENT";
	public static String START_APP = "STARTAPP";
	
	public static String CALL_UPDATE = "CALLUPDATE";
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
	
		// With no IDs nothing is built and the service is not started, so a CALL_UPDATE with no
		// placed widgets has no effect.
		if (appWidgetIds.length > 0 ) {
			//check is widget transparent or not
			boolean wigdgetTrans = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("widget_trans", false);
				// set pending intent and trigger service
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.widgetlayout);
				//set if you need to make it transparent
				if(wigdgetTrans){
					// Calls setBackgroundResource on the root layout with a transparent color,
					// replacing the layout's own background; with the preference off the inflated
					// background stays.
					remoteViews.setInt(R.id.widgetrelativelayout, "setBackgroundResource", android.R.color.transparent);
				}
				Intent active = new Intent(context.getApplicationContext(),
						WidgetUpdateService.class);
				active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
						appWidgetIds);
				active.setAction(WIDGET_UPDATE);
				// register pending intents
				
				//right button
				remoteViews.setOnClickPendingIntent(R.id.widgetbtnright,
						getPendingIntentWidget(appWidgetIds,context,WIDGET_PUSH_RIGHT));
				//left button
				remoteViews.setOnClickPendingIntent(R.id.widgetbtnleft,
						getPendingIntentWidget(appWidgetIds,context,WIDGET_PUSH_LEFT));
				//middle cell
				remoteViews.setOnClickPendingIntent(R.id.widgetrelativelayout,
						getPendingIntentWidget(appWidgetIds,context,START_INTENT));
				//launcher icon
				remoteViews.setOnClickPendingIntent(R.id.imgviewmobi,
						getPendingIntentWidget(appWidgetIds,context,START_APP));
				//manual update button
				remoteViews.setOnClickPendingIntent(R.id.widgetivrefresh,
						getPendingIntentWidget(appWidgetIds,context,WIDGET_UPDATE));
				
				// One RemoteViews object is applied to all IDs, so every instance gets the same
				// layout and handlers, and this happens before the service is started.
				appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
				//call update service
				context.startService(active);
			}
	}
	/**
	 * Builds the click intent for the given action: START_APP opens the app,
	 * every other action goes to the update service.
	 */
	private PendingIntent getPendingIntentWidget(int[] appWidgetIds, Context context, String action){
		Intent tmpActive = null;
		PendingIntent pendingActive = null;
		
		if(!action.equals(START_APP)){
			tmpActive = new Intent(context.getApplicationContext(), WidgetUpdateService.class);
			tmpActive.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
					appWidgetIds);
			tmpActive.setAction(action);
			// Every service PendingIntent uses request code 0, so they stay distinct only through
			// their action: LEFT and RIGHT yield two PendingIntents, while building LEFT again
			// returns the existing one with its ID extras replaced, because FLAG_UPDATE_CURRENT
			// updates extras and extras take no part in matching.
			pendingActive = PendingIntent.getService(context.getApplicationContext(), 0,
					tmpActive, PendingIntent.FLAG_UPDATE_CURRENT);	
		}else{
			tmpActive = new Intent(context.getApplicationContext(), WPClientActivity.class);
			pendingActive = PendingIntent.getActivity(context.getApplicationContext(), 0,
					tmpActive, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		return pendingActive;
	}
	
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}


	/**
	 * need to cancel this each time
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The cancelled PendingIntent must match the one the alarm was set with;
		// preparePendingIntent rebuilds it with the same component, action and request code.
		alarmManager.cancel(preparePendingIntent(context,appWidgetIds));
	}

	/**
	 * called when widget is enabled
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * called when something is received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.getAction().equals(CALL_UPDATE)) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
			
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}
	/**
	 * builds the pending intent of the update service
	 */
	private static PendingIntent preparePendingIntent(Context context, int[] appWidgetIds){
		Intent active = new Intent(context.getApplicationContext(),
				WidgetUpdateService.class);
		active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);
		active.setAction(WIDGET_UPDATE);
		// make pending intent
		 PendingIntent pending = PendingIntent.getService(context.getApplicationContext(), 0,
				 active, PendingIntent.FLAG_UPDATE_CURRENT);
		return pending;
	}
}
