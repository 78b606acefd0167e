package de.belvevik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import de.belvevik.DB.WidgetDB;

public class WPDashClockExtension extends DashClockExtension{

	final int splitpos=30;
	@Override
	protected void onInitialize(boolean isReconnect) {
		super.onInitialize(isReconnect);
		// Makes the host call onUpdateData again each time the screen turns on.
		setUpdateWhenScreenOn(true);
	}
	@Override
	protected void onUpdateData(int reason) {
		CacheManager cm=new CacheManager(this);
		WidgetDB db = new WidgetDB(getApplicationContext()); 
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
		Cursor post=db.getPostByID(0); 
		boolean alwaysShow=sp.getBoolean("dashalwaysshow", false);
		boolean showSummary=sp.getBoolean("dashshowsummary", false);
		boolean showTitle=sp.getBoolean("dashshowtitle", false);
		// Columns used: 1 is passed to isUnread, 2 is the slug, 3 the title and 5 the summary. An
		// empty result or a read post hides the extension.
		if(post.moveToFirst()){
			if(cm.isUnread(post.getInt(1))||alwaysShow){
				String title=Html.fromHtml(post.getString(3)).toString();
				String status="Neuer Beitrag";
				if(showTitle){
					status=title;
				}
				String summary=null;
				if(showSummary){
					summary=Html.fromHtml(post.getString(5)).toString(); 
				}
			publishUpdate(new ExtensionData()
					.visible(true)
					.icon(R.mipmap.ic_launcher_sw)
					
					.status(status)
					.expandedTitle(title)
					.expandedBody(summary)
					.clickIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wpclient://www.mobiflip.de/"+post.getString(2)))));
			}else publishUpdate(new ExtensionData().visible(false)); 
		}
		else publishUpdate(new ExtensionData().visible(false));
		post.close();
		db.closeDB();
	}
	/**
	 * Breaks a title longer than splitpos (30) at the last space among its first 30 characters,
	 * replacing that space with CRLF. A 40-character title with spaces at 10 and 25 is split at
	 * 25; one with no space in that range is returned unchanged.
	 */
	String splitTitle(String title){
		String newTitle=title;
		if(title.length()>splitpos){
			for(int i=splitpos-1;i>=0;i--){
				if(title.charAt(i)==' '){
					newTitle=title.substring(0,i)+"\r\n"+title.substring(i+1);
					break;
				}
			}
		}
		return newTitle;
	}

}
