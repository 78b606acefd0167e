/*
 * For a "MARKREAD" intent carrying a "POST_IDS" int array, it marks each listed post as read
 * through CacheManager on a background thread; other intents are ignored.
 */
package de.belvevik;

import android.app.IntentService;
import android.content.Intent;

public class WPMarkReadService extends IntentService {
	public WPMarkReadService() {
		super("WPMarkReadService");
	}

	public WPMarkReadService(String name) {
		super(name);
	}

 
	@Override
	protected void onHandleIntent(Intent intent) {
		if("MARKREAD".equals(intent.getAction())&&intent.hasExtra("POST_IDS")){
			CacheManager cm=new CacheManager(this);
			int[] ids=intent.getIntArrayExtra("POST_IDS"); 
			for(int id:ids) cm.markAsRead(id);
		}
	}

}
