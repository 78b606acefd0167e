/*
 * Drives a home-screen widget that shows one of up to ten recent posts held in a local table,
 * reacting to actions delivered as started-service intents. onStart reads the current position,
 * theme and transparency flag from the default preferences. It then pages, refreshes on a worker
 * thread, or opens the current post in an activity, and these paths finish through
 * stopSelfAndCloseDB. A refresh fetches recent posts through RestClient into WidgetDB. The three
 * renderers rebuild the RemoteViews with the same click targets, each pointing back at this
 * service with the widget ids and size flag.
 */
package de.belvevik;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import de.belvevik.DB.WidgetDB;
import de.belvevik.Objects.Helper;
import de.belvevik.Objects.WPHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetUpdateServiceSmall extends Service {
	
		/**
		 * Action strings set on the widget's PendingIntents by getPendingIntentWidget and matched
		 * against the intent action in onStart. START_APP is not sent to this service, because
		 * getPendingIntentWidget turns it into an activity intent instead.
		 */
		public static String WIDGET_PUSH_LEFT = "LEFT";
	    public static String WIDGET_PUSH_RIGHT = "RIGHT";
	    public static String WIDGET_UPDATE = "UPDATE";
	    public static String START_INTENT = "STARTINTENT";
	    public static String START_APP = "STARTAPP";
	    public static String START_COMM = "STARTCOMM";
		
	    /**
	     * Index of the shown post, kept between 0 and 9 by the paging checks. It is mirrored into
	     * the WIDGET_CURRENT_POST_SMALL preference and passed to db.getPostByID both for rendering
	     * and for opening the post.
	     */
	    private Integer CURRENT_POST = 0;
	    private WidgetDB db = null;
	    /**
	     * Reloaded from preferences on each start. When true, setWidgetTheme uses a transparent
	     * background whatever the theme.
	     */
	    boolean wigdgetTrans = false;
	    /**
	     * Reloaded on each start from the widgettheme preference, which defaults to "2" there. "1"
	     * selects the light resources and any other value selects the dark ones.
	     */
	    String theme = "1";
	    
	    /**
	     * Retry counter for the refresh worker. It is only ever increased, so a later refresh
	     * handled by the same service instance starts from the count an earlier one left.
	     */
	    private int errorCount = 0;
	    
	    public WidgetUpdateServiceSmall() {
	    }
	    
	    /**
	     * Gibt null zurück!
	     */
	    @Override
	    public IBinder onBind(Intent arg0) {
	        return null;
	    }
	 
	    @Override
	    public void onCreate() {
	    	super.onCreate();   	  
	    	    	  
	    	// Seeds the position preference with 0 the first time, so the -1 default read in
	    	// onStart does not end up as the shown position.
	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);	    	  

	    	if (PreferenceManager.getDefaultSharedPreferences(this).getInt("WIDGET_CURRENT_POST_SMALL", -1) == -1) {
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putInt("WIDGET_CURRENT_POST_SMALL", 0);
                editor.commit();    		  
	    	}
	    } 
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();	    	
	    }
	    
	    /**
	     * Applies the theme to icon, text colours, background and button images; it must run
	     * before any per-state visibility or text changes the renderers make afterwards.
	     */
	    private void setWidgetTheme(RemoteViews remoteViews) {	    	    	
	    	remoteViews.setImageViewResource(R.id.imgviewmobi, theme.equals("1") ? R.mipmap.ic_launcher_blue : R.mipmap.ic_launcher_sw);
	    	
	    	remoteViews.setTextColor(R.id.widgettvtitle, getResources().getColor(theme.equals("1") ? android.R.color.primary_text_light : android.R.color.primary_text_dark));
	    	remoteViews.setTextColor(R.id.widgetposted, getResources().getColor(!theme.equals("1") ? android.R.color.primary_text_dark : android.R.color.primary_text_light));
	    	
	    	// The transparency flag wins over the theme: with it set, the background is
	    	// transparent for either theme.
	    	remoteViews.setInt(R.id.widgetrelativelayout, "setBackgroundResource", wigdgetTrans ? android.R.color.transparent : theme.equals("1") ? R.drawable.appwidget_bg : R.drawable.appwidget_dark_bg_clickable);
	    	
	    	remoteViews.setImageViewResource(R.id.widgetivrefresh, theme.equals("1") ? R.drawable.refresh : R.drawable.refresh_dark);	    	
	    	remoteViews.setImageViewResource(R.id.widgetbtnleft, theme.equals("1") ? R.drawable.arrow_left_dark : R.drawable.arrow_left);
	    	remoteViews.setImageViewResource(R.id.widgetbtnright, theme.equals("1") ? R.drawable.arrow_right_dark : R.drawable.arrow_right);
	    	
	    }
	    
	    @Override
	    public void onStart(Intent intent, int startId) {
	        super.onStart(intent, startId);
	        	        
	        Helper help = new Helper(this); 
			
	        // onCreate has already stored 0 when the key was missing, so this normally yields a
	        // value from 0 to 9.
	        CURRENT_POST = PreferenceManager.getDefaultSharedPreferences(this).getInt("WIDGET_CURRENT_POST_SMALL", -1);
	        
	        wigdgetTrans = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("widget_trans", false);
	        theme = PreferenceManager.getDefaultSharedPreferences(this).getString("widgettheme", "2");
	        
	        // A fresh database helper for each start. stopSelfAndCloseDB closes it, and the
	        // refresh worker keeps using it after onStart has returned.
	        db = new WidgetDB(getApplicationContext());
	        	               	        
	        // A sticky restart brings no intent and so no action.
	        if (intent == null) {
	        	stopSelfAndCloseDB();
	        	return;
	        }
	        // Paging stays within 0 to 9, the positions a refresh writes. At 0 left does nothing,
	        // at 9 right does nothing, and in those cases the widget is not redrawn. Example: at
	        // 3, right stores 4 and redraws with post 4.
	        if ( intent.getAction().equals(WIDGET_PUSH_LEFT) ) {
	        	// Zurück           	
	        	if (CURRENT_POST > 0) {
	        		CURRENT_POST = CURRENT_POST -1;
	        		setWidgetCurrentPostPref(CURRENT_POST);
	        		
	        		setWidgetText(intent);
	        	} 
	        } else if ( intent.getAction().equals(WIDGET_PUSH_RIGHT) ) {   
	        	// Vor
	            if (CURRENT_POST < 9) {
	            	CURRENT_POST = CURRENT_POST + 1;
	            	setWidgetCurrentPostPref(CURRENT_POST);
	            	setWidgetText(intent);
	            }
	        } else if ( intent.getAction().equals(WIDGET_UPDATE) ) {	
	        	// Update
	        	
	        	setWidgetProcess(intent); 
	        	// setWidgetProcess has already shown the progress bar. The position is reset to 0
	        	// so that the redraw after the refresh starts at the first stored row.
	        	setWidgetCurrentPostPref(0);
	        	CURRENT_POST = 0;
	        	
	            Runnable runnable = new Runnable () {
					@Override
					public void run() {
	        			try {	        				
	        				// Check ob ein neuer Post vorhanden ist, wenn nicht raus
	        				Cursor cur = db.getLastPostId();
	        				// The download is skipped only when the table yields a last post id
	        				// and WPHelper reports no newer post. An empty table, a null cursor or
	        				// a reported new post all lead to the fetch branch.
	        				if (cur != null && cur.getCount() > 0 && cur.moveToFirst() && !WPHelper.is_new_post_available(cur.getInt(0), WidgetUpdateServiceSmall.this)) {
	        					// Es muss nur die Update Meldung geändert werden und jump
	        					cur.close();
	        					// Only the update time changes here; the widget is then redrawn
	        					// from the rows already stored.
	        					setWidgetUpdateTime();
	        					setWidgetText(intent);
	        					stopSelfAndCloseDB();
	        				} else {
	        					if (cur != null)
	        						cur.close();
			    	        	RestClient rt = new RestClient(getApplicationContext());
			    	        	String url = "?json=get_recent_posts&number=10&page=1";
		    		 			// Requests ten posts of the first page and extracts the posts
		    		 			// array from the response.
		    		 			JSONArray jo = rt.getWidgetJSONArray(url, null, "posts");
		    		 			// The table is cleared only when the response has a non-null first
		    		 			// post, so an empty or failed fetch keeps the previous rows. The
		    		 			// update time still advances and the widget is still redrawn
		    		 			// below.
		    		 			if (jo != null && jo.length() > 0 && !jo.isNull(0)) {
		    		 				db.clearTable();
		    		 				// Writes at most ten rows, and the first field is the loop
		    		 				// index. Example: a response of seven posts writes indexes 0
		    		 				// to 6, while paging still allows up to 9.
		    		 				for ( int i = 0; i < 10 && i < jo.length(); i++ ) {
		    		 					JSONObject obj = jo.getJSONObject(i);
                            	        // Html.fromHtml turns entities and tags in the title into
                            	        // plain text. The comment count is stored as "0" for every
                            	        // row.
                            	        String[] post = { String.valueOf(i+0/*offset*/),
                            	        				  String.valueOf(obj.getInt("id")),
                            	        				  Html.fromHtml(obj.getString("title")).toString(),
                            	        				  obj.getString("slug"),
                            	        				  obj.getString("date"),
                            	        				  obj.getString("excerpt"),
                            	        				  String.valueOf("0") // Kommentaranzahl fest 0
                                	        	};
                            	        db.setPostToDB(post);	        	                        		 					
		    		 				}
		    		 			}
		                		setWidgetUpdateTime();
		                		setWidgetText(intent);		        
		                		stopSelfAndCloseDB();
	        				}
	        			} catch (Exception e) {
	        				e.printStackTrace();	
	        				// Retries by calling run again on the same thread. Counting from 0:
	        				// three failures raise the count to 3, and a fourth failure shows the
	        				// error text, so there are at most four attempts per fresh count.
	        				if (getCount() < 3) {
	        					setCount(getCount() + 1);
	        					this.run();
	        				} else {
	        					// The error text replaces the post title, and the worker stops the
	        					// service as the success paths do.
	        					setWidgetOwnText(intent, "Fehler beim Update!");
	        					stopSelfAndCloseDB();
	        				}
	        			}	        
					}
				};
				
				Thread x = new Thread(runnable);
	    		// The worker starts only when online, and then stops the service and closes the
	    		// database itself. Otherwise the message replaces the progress view right away.
	    		if (help.CheckForInternet()) {
	    			x.start();
	    			return;
	    		} else {
	    			setWidgetOwnText(intent, "Es steht keine Internetverbindung zur Verfügung!");
	    		}	    		
	        } else if ( intent.getAction().equals(START_INTENT) || intent.getAction().equals(START_COMM) ) {
	        	// Start komplette Beitragsintent Activity
	    		// Auslesen aus DB	
	    		if (help.CheckForInternet()) {
		    		// Reads the row for the current position. If none matches, nothing opens and
		    		// the cursor is simply closed.
		    		Cursor cur = db.getPostByID(CURRENT_POST);
	                if (cur.getCount() > 0 ) {
	                	cur.moveToPosition(0);
	                	// Column 2 of the row becomes the path of a custom-scheme URI handled by
	                	// an activity with ACTION_VIEW.
	                	Intent callApp = new Intent(Intent.ACTION_VIEW, Uri.parse("wpclient://www.newsblog.example/" + cur.getString(2)));
	                				
	                	// A tap on the posted line with a nonzero comment count arrives as
	                	// START_COMM. It adds an extra asking the activity to open its comments
	                	// tab.
	                	if (intent.getAction().equals(START_COMM)) {	                		
	                		callApp.putExtra("de.belvevik.TAB", "COMMENTS"); // Kommentar-Tab öffnen
	                	}
	                	
	                	// Sent at once rather than attached to a view, so the activity starts
	                	// during this service call; a cancelled intent is only printed.
	                	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, callApp, PendingIntent.FLAG_UPDATE_CURRENT);
	    				
	    				try {
	    					contentIntent.send();
	    				} catch (PendingIntent.CanceledException e) {
	    					e.printStackTrace();	    					
	    				}
	                }
	                cur.close();
	    		} else {
	    			help.showToast("Es steht keine Internetverbindung zur Verfügung!", Toast.LENGTH_SHORT);
	    		}
	            
	        } 
	        stopSelfAndCloseDB();
	    }
	    
	    private int getCount() {
	    	return errorCount;
	    }
	    private void setCount(int setCount) {
	    	this.errorCount = setCount;
	    } 
	    
	    /**
	     * Closes the database before stopping. If closing throws, stopSelf is not reached, and the
	     * exception is printed only when it carries a message.
	     */
	    private void stopSelfAndCloseDB() {
	    	try {
	    		db.closeDB();
		    	stopSelf(); 
	    	} catch (Exception ex ) {
	    		if (ex != null && ex.getMessage() != null) {
	    			ex.printStackTrace();	
	    		}    		
	    	}
	    }
	 
	    /**
	     * Service intents carry the widget ids and size flag so that the next onStart can redraw
	     * the same widgets. All share request code 0 with FLAG_UPDATE_CURRENT. Their actions
	     * differ, so each action keeps its own PendingIntent, and its extras are replaced with the
	     * latest values. START_APP instead opens WPClientActivity with only the size flag.
	     */
	    private PendingIntent getPendingIntentWidget(int[] appWidgetIds, Context context, String type, boolean small) {
	    	PendingIntent pendingIntent = null;
	    	
	    	if (!type.equals(START_APP)) {
	    		Intent intent = new Intent(context.getApplicationContext(), WidgetUpdateServiceSmall.class);
	    		intent.putExtra("appWidgetIds", appWidgetIds);
	    		intent.putExtra("small", small);
	    		intent.setAction(type);
	    		pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);	    	
	    	} else {
	    		Intent intent = new Intent(context.getApplicationContext(), WPClientActivity.class);
	    		intent.putExtra("small", small);
	    		pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	}   	
	    	return pendingIntent;
	    }
	    
	    /**
	     * commit writes synchronously, so the next service start reads the new position.
	     */
	    private void setWidgetCurrentPostPref(int CurrentPost) {
	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putInt("WIDGET_CURRENT_POST_SMALL", CurrentPost);
            editor.commit(); 
	    }
	    
	    private void setWidgetUpdateTime() {
	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    		SharedPreferences.Editor editor = settings.edit();
		    Date x = new Date();
		    // Pattern day.month. followed by a 24-hour time with hours 1 to 24 ("kk") and minutes,
		    // then " Uhr". The renderers show it after "Update: ".
		    editor.putString("WIDGET_UPDATE", DateFormat.format("dd.MM. kk:mm", x).toString() + " Uhr");
            editor.commit();
	    }
	    
	    private String cutString(String text, int length) {
	    	return text;
	    }
	    
	    /**
	     * Redraws each widget id from the intent with the row at CURRENT_POST, choosing the small
	     * or normal layout from the "small" extra. It also rewires every click target.
	     */
	    private void setWidgetText(Intent intent) {
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
	        boolean widgetSmall = intent.getBooleanExtra("small", false);
	        
	        if (appWidgetIds.length > 0) {	        	
	 	        	
	        	for (int widgetId : appWidgetIds) {
	 	            // widget message background buttons & onclick methods.
	            	Cursor cur = db.getPostByID(CURRENT_POST);
	                // With no row at CURRENT_POST this widget is left unchanged; the cursor is
	                // still closed after the check.
	                if (cur.getCount() > 0 ) {
	                	RemoteViews remoteViews;
	                	if (widgetSmall) {
	                		remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayoutsmall);
	                	} else {
	                		remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);	                		
	                	}
	                	setWidgetTheme(remoteViews);
	                	
	                	cur.moveToPosition(0);
	                	// Column 6 decides below whether a tap on the posted line refreshes or
	                	// opens comments.
	                	int comment_count = cur.getInt(6);
	                	
	                	String komm = "";	                	
	                	
	                	remoteViews.setTextViewText(R.id.widgetposted, Html.fromHtml(komm + "Update: " + PreferenceManager.getDefaultSharedPreferences(this).getString("WIDGET_UPDATE", "Keine Aktualisierung.")));                	
	                	remoteViews.setTextViewText(R.id.widgettvtitle, cutString(cur.getString(3),70));
	                	
	                	// Theme "2" uses widgetProcessBarCompat and every other theme uses
	                	// widgetProcessBarLightCompat. This pairing matches setWidgetProcess and
	                	// setWidgetOwnText, so the bar hidden here is the one shown during a
	                	// refresh.
	                	if (theme.equals("2")) {
	                		remoteViews.setViewVisibility(R.id.widgetProcessBarCompat, View.GONE);	
	    	    		} else {
	    	    			remoteViews.setViewVisibility(R.id.widgetProcessBarLightCompat,  View.GONE); 
	    	    		}
	                	
	                	remoteViews.setViewVisibility(R.id.widgetivrefresh, View.VISIBLE);	
	    	    		
	                	remoteViews.setOnClickPendingIntent(R.id.widgetbtnright, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_RIGHT, widgetSmall));
	 	                remoteViews.setOnClickPendingIntent(R.id.widgetbtnleft, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_LEFT, widgetSmall));
	 	                remoteViews.setOnClickPendingIntent(R.id.widgetrelativelayout, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_INTENT, widgetSmall));	 	              
	 	                remoteViews.setOnClickPendingIntent(R.id.imgviewmobi, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_APP, widgetSmall));
	 	                remoteViews.setOnClickPendingIntent(R.id.widgetivrefresh, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));
	 	                // With a zero count a tap on the posted line starts a refresh; otherwise
	 	                // it opens the post's comments through START_COMM.
	 	                remoteViews.setOnClickPendingIntent(R.id.widgetposted, getPendingIntentWidget(appWidgetIds, getApplicationContext(), comment_count == 0 ? WIDGET_UPDATE : START_COMM, widgetSmall));	 	              
	 	                appWidgetManager.updateAppWidget(widgetId, remoteViews);	
	                }  
	                cur.close();
	        	}
	        } 
	    }
	    
	    /**
	     * Puts every widget into the refreshing state: the progress bar is shown, the refresh icon
	     * is hidden and the progress text is set. The click targets stay wired, so paging still
	     * works during the download.
	     */
	    private void setWidgetProcess(Intent intent) {
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
	        boolean widgetSmall = intent.getBooleanExtra("small", false);
	        
	        if (appWidgetIds.length > 0) {	        	
	        	for (int widgetId : appWidgetIds) {	 	           
	        		RemoteViews remoteViews;
                	if (widgetSmall) {
                		remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayoutsmall);
                	} else {
                		remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);	                		
                	}
                	setWidgetTheme(remoteViews);
                	
                	if (theme.equals("2")) {
	                		remoteViews.setViewVisibility(R.id.widgetProcessBarCompat, View.VISIBLE);	
    	    		} else {
    	    			remoteViews.setViewVisibility(R.id.widgetProcessBarLightCompat,  View.VISIBLE); 
    	    		}		
                	
                	remoteViews.setViewVisibility(R.id.widgetivrefresh, View.GONE);	    	    			
                	remoteViews.setTextViewText(R.id.widgetposted, "Aktualisierung läuft...");		            	          
                	remoteViews.setOnClickPendingIntent(R.id.widgetbtnright, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_RIGHT, widgetSmall));
                    remoteViews.setOnClickPendingIntent(R.id.widgetbtnleft, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_LEFT, widgetSmall));
                    remoteViews.setOnClickPendingIntent(R.id.widgetrelativelayout, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_INTENT, widgetSmall));
                    remoteViews.setOnClickPendingIntent(R.id.imgviewmobi, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_APP, widgetSmall));
                    remoteViews.setOnClickPendingIntent(R.id.widgetivrefresh, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));
                    // During a refresh the posted line shows progress text, so its tap is bound to
                    // WIDGET_UPDATE instead of START_COMM.
                    remoteViews.setOnClickPendingIntent(R.id.widgetposted, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);	                 
	 	        } 
	        }
	    }   	 
	    
	    /**
	     * Shows a message in the title view of every widget instead of a post, and restores the
	     * idle state with the progress bar hidden and the refresh icon visible. It is used when
	     * there is no connection and after the last failed refresh attempt.
	     */
	    private void setWidgetOwnText(Intent intent, String text) {
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
	        boolean widgetSmall = intent.getBooleanExtra("small", false);
	        
	        if (appWidgetIds.length > 0) {
	        	for (int widgetId : appWidgetIds) {	 	          
	        		// widget message background buttons & onclick methods.	                 	
	            	RemoteViews remoteViews;
                	if (widgetSmall) {
                		remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayoutsmall);
                	} else {
                		remoteViews = new RemoteViews(getPackageName(), R.layout.widgetlayout);	                		
                	}   
                	setWidgetTheme(remoteViews);
                	
                	remoteViews.setTextViewText(R.id.widgettvtitle, text);
                	// Empties widgettvtext, a view that the other two renderers leave as it is.
                	remoteViews.setTextViewText(R.id.widgettvtext, "");
                	
                	if (theme.equals("2")) {
	                		remoteViews.setViewVisibility(R.id.widgetProcessBarCompat, View.GONE);	
    	    		} else {
    	    			remoteViews.setViewVisibility(R.id.widgetProcessBarLightCompat,  View.GONE); 
    	    		}
                	
                	remoteViews.setViewVisibility(R.id.widgetivrefresh, View.VISIBLE);	
    	    		
                	remoteViews.setOnClickPendingIntent(R.id.widgetbtnright, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_RIGHT, widgetSmall));
 	                remoteViews.setOnClickPendingIntent(R.id.widgetbtnleft, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_PUSH_LEFT, widgetSmall));
 	                remoteViews.setOnClickPendingIntent(R.id.widgetrelativelayout, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_INTENT, widgetSmall));
 	                remoteViews.setOnClickPendingIntent(R.id.imgviewmobi, getPendingIntentWidget(appWidgetIds, getApplicationContext(), START_APP, widgetSmall));
 	                remoteViews.setOnClickPendingIntent(R.id.widgetivrefresh, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));
 	                // Binds the posted line to a refresh here as well, so that from the message
 	                // state a tap on it retries the update.
 	                remoteViews.setOnClickPendingIntent(R.id.widgetposted, getPendingIntentWidget(appWidgetIds, getApplicationContext(), WIDGET_UPDATE, widgetSmall));
 	                appWidgetManager.updateAppWidget(widgetId, remoteViews);	                
	 	        } 
	        }
	    }	
}
