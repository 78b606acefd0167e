/*
 * Background service that, when started while online, refreshes the home screen widgets and posts
 * a notification for unread recent posts. onStart checks connectivity and two preferences, then
 * starts WidgetUpdateService and WidgetUpdateServiceSmall with intents from
 * getPendingIntentWidget. If WPHelper reports a new post, it spawns a thread that fetches recent
 * posts through RestClient, filters them through the CacheManager built in onCreate, and builds a
 * notification with one of the getNotification16 overloads. stopSelf is called as soon as onStart
 * has started that work, not when the thread ends.
 */
package de.belvevik;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import de.belvevik.Objects.Helper;
import de.belvevik.Objects.WPHelper;
import de.belvevik.Objects.WPPost;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleTask extends Service {
	
	public static String CALL_UPDATE="CALLUPDATE";
	public static String WIDGET_UPDATE="UPDATE";
	/**
	 * Created in onCreate, so it exists before onStart's worker thread uses it to check read
	 * state.
	 */
	CacheManager cm =null;
	@Override
	public IBinder onBind(Intent arg0) {
	    return null;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    cm = new CacheManager(this);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	}
	
	@Override
	public void onStart(Intent intent,int startId)
	{
		super.onStart(intent, startId);
		Helper help = new Helper(this);
		if (help.CheckForInternet()) {
			Log.d("WPCLIENT", "Service started");
			// "updatewidgetpref" defaults to true and "updatepref" to false, so with no saved
			// settings only the widgets are refreshed.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("updatewidgetpref", true) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("updatepref", false)) {
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("updatewidgetpref", true)) {
					// Both widget sizes are refreshed. Each intent carries the ids of the widgets
					// placed in that size, and this array may be empty.
					startService(getPendingIntentWidget(this,true));
					startService(getPendingIntentWidget(this,false));
					
				}
				
				// WPHelper compares the stored "RECENT_POST" id (default -1) against the server. A
				// notification also requires "updatepref" to be on.
				if (WPHelper.is_new_post_available(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("RECENT_POST", -1), getApplicationContext()) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("updatepref", false)) {

					// The network work runs on its own thread because onStart runs on the main
					// thread.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							
							RestClient rt = new RestClient(getApplicationContext());
							String url = "?json=get_recent_posts&number=10&page=1"+"&include=id,title,slug"; 
							String notistyle =PreferenceManager.getDefaultSharedPreferences(ScheduleTask.this).getString("notistyle", "1");
							// the notification style decides which extra fields are requested
							if (notistyle.equals("2")) {
								url+=",thumbnail";
							} else if (notistyle.equals("3")) {
								// With style "3" the URL ends in
								// "&include=id,title,slug,excerpt,thumbnail". Because it already
								// contains "include=", RestClient adds no field list of its own,
								// but it still sets post_count from count_total.
								url+=",excerpt,thumbnail";
							}
							JSONArray jo = null;
							try {
								jo = rt.getJSONArray(url, null, "posts");
								// Each JSON post whose id CacheManager reports as unread is mapped
								// with Jackson into the API model and converted with toJetPack;
								// posts already read are skipped.
								if (jo != null && jo.length() > 0 && !jo.isNull(0)) {
									ObjectMapper om = new ObjectMapper();
									ArrayList<WPPost> posts = new ArrayList<>();
									for (int i = 0; i < jo.length(); i++) {
										JSONObject obj = jo.getJSONObject(i);
										int id = obj.getInt("id");
										if (cm.isUnread(id)) {
											WPPost post = om.readValue(obj.toString(), de.belvevik.ObjectsAPI.WPPost.class).toJetPack();
											posts.add(post);
										}
									}
									if (posts.size() > 0) {
										NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										
										Notification notification=null;
										int postid = -1;	
										// A single unread post gets a notification for that post;
										// several get one summary notification.
										if(posts.size() == 1){
											notification=getNotification16(posts.get(0).getTitle(), posts.get(0).getFeatured_image(), posts.get(0).getExcerpt(), posts.get(0).getSlug(), posts.get(0).getID(), notistyle);
										}else{
											notification=getNotification16(posts,postid);
										}
									
										// Using the fixed id 23 makes each new notification
										// replace the previous one instead of adding another.
										notificationManager.notify(23, notification);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
						}
					};
					Thread x = new Thread(runnable);
					x.start();
					
				}
			}
		}
	    stopSelf();
		
	}
	private Notification getNotification16(String text,String pic,String excerpt,String slug,int postid,String notistyle) {
		Intent callApp = new Intent(Intent.ACTION_VIEW,Uri.parse("wpclient://www.newsblog.example/"+slug));
		

		PendingIntent contentIntent = PendingIntent.getActivity(this, 16, callApp,PendingIntent.FLAG_UPDATE_CURRENT);
		Intent dismiss = new Intent();
   		dismiss.setClassName(this, "de.belvevik.WPMarkReadService");
   		dismiss.setAction("MARKREAD");
   		int postids[] = new int[]{postid};
   		dismiss.putExtra("POST_IDS",postids);
   		PendingIntent deleteIntent = PendingIntent.getService(this, 18, dismiss, PendingIntent.FLAG_UPDATE_CURRENT);
		
        NotificationCompat.Builder nc = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
         .setContentTitle("Neuer Beitrag bei NewsBlog")
         .setContentText(Html.fromHtml(text))              
         .setTicker(Html.fromHtml(text))
         .setSmallIcon(R.mipmap.ic_launcher_sw)
         .setAutoCancel(true)
         .setContentIntent(contentIntent)
         .setDeleteIntent(deleteIntent);

         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	// visibility is only available from API 21, so it is set in a separate method
        	 setVis(nc);
         }
         Notification notification = null;
        // Style "2" shows the thumbnail as a big picture. Style "3" shows it as the large icon,
        // with the excerpt as the expanded text. Any other value gives a plain notification.
        if (notistyle.equals("2")) {
        	 notification = new NotificationCompat.BigPictureStyle(nc).bigPicture(CacheManager.getBitmapFromThumbURL(this, pic, false)).setSummaryText(Html.fromHtml(text)).build();
		} else if (notistyle.equals("3")) {
			
			nc.setLargeIcon(CacheManager.getBitmapFromThumbURL(this, pic, true));
			NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle(nc)
			.setBigContentTitle(Html.fromHtml(text))
			.bigText(Html.fromHtml(excerpt));
			notification = bts.build();
		} else {
			notification = nc.build();
		}
		return notification;
    
   }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	private void setVis(NotificationCompat.Builder nc) {
   	 nc.setVisibility(Notification.VISIBILITY_PUBLIC);
		
	}
	/**
	 * Builds the summary notification for several posts; the caller passes -1 as postid. Tapping
	 * it opens WPClientActivity with CANCEL_NOTIFICATION and POSTID extras, and dismissing it
	 * sends every listed post id to WPMarkReadService.
	 */
	private Notification getNotification16(ArrayList<WPPost> posts,int postid) {
		Intent callApp = new Intent();
		callApp.setClassName("de.belvevik", "de.belvevik.WPClientActivity");
		callApp.putExtra("CANCEL_NOTIFICATION", true);
		callApp.putExtra("POSTID", postid);
		Bundle bd = new Bundle();
		bd.putBoolean("CANCEL_NOTIFICATION", true);
		bd.putInt("POSTID", postid);
		// The bundle is passed as the options for starting the activity, not as extras; the extras
		// set on callApp above carry the same values.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 16, callApp, PendingIntent.FLAG_UPDATE_CURRENT,bd);
		Intent dismiss = new Intent();
   		dismiss.setClassName(this, "de.belvevik.WPMarkReadService");
   		dismiss.setAction("MARKREAD");
   		int postids[] = new int[posts.size()];
   		for (int i=0; i < posts.size(); i++) {
   			postids[i] = posts.get(i).getID();
   		}
   		dismiss.putExtra("POST_IDS",postids);
   		PendingIntent deleteIntent = PendingIntent.getService(this, 18, dismiss, PendingIntent.FLAG_UPDATE_CURRENT);
		
        NotificationCompat.Builder nc = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
         .setContentTitle("Neue Beitr\u00e4ge bei NewsBlog")
         .setContentText(posts.size()+" neue Beitr\u00e4ge")              
         .setTicker(posts.size()+" neue Beitr\u00e4ge bei NewsBlog")
         .setSmallIcon(R.mipmap.ic_launcher_sw)
         .setAutoCancel(true)
         .setContentIntent(contentIntent)
         .setDeleteIntent(deleteIntent);	

         
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	
        	 setVis(nc);
         }
         nc.setNumber(posts.size());
			NotificationCompat.InboxStyle ibs = new NotificationCompat.InboxStyle(nc);
			// At most five titles are listed. For 8 posts, the first five appear and the summary
			// reads "3 mehr".
			int count = 0;
			for (WPPost post : posts) {
				if (count < 5) {
					count++;
					ibs.addLine(Html.fromHtml(post.getTitle()));
				} else {
					break;
				}
			}
			if (posts.size() > 5) {
				ibs.setSummaryText((posts.size()-5)+" mehr");
			}
			
			return ibs.build();
    
   }

	
	/**
	 * Returns a plain Intent for startService. When small is true it targets WidgetProviderSmall
	 * and WidgetUpdateServiceSmall; otherwise it targets WidgetProvider and WidgetUpdateService.
	 */
	private Intent getPendingIntentWidget(Context context,boolean small) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), small?WidgetProviderSmall.class.getName():WidgetProvider.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        Intent intent = new Intent(context.getApplicationContext(), small?WidgetUpdateServiceSmall.class:WidgetUpdateService.class);
      
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.setAction(ScheduleTask.WIDGET_UPDATE);
		intent.putExtra("small",small);
		return intent;

        
	}

}
