/*
 * Static helpers. One asks the REST API for the newest post id and compares it with a stored id.
 * The other applies the theme chosen in preferences.
 */
package de.belvevik.Objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.belvevik.R;
import de.belvevik.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class WPHelper {
    public static  boolean is_new_post_available(int lastPostId,Context ctx){
        boolean ret = false;
        int id = -1;

        try{
			RestClient rt= new RestClient(ctx);
			// Asks for only the single most recent post and only its id field.
			String url = "?json=get_recent_posts&number=1&page=1";
			url += "&include=id";
			JSONArray jo = rt.getJSONArray(url,null,"posts");
				if (jo != null && jo.length() > 0 )
					if(!jo.isNull(0)){
						JSONObject o = jo.getJSONObject(0);
						// Any network or parse failure skips this, leaving id at -1.
						id = o.getInt("id");
						}
				}catch (Exception ex){				
				}			
        // For example, a stored 120 against a fetched 121 gives true. A failed request leaves -1,
        // which also reports a new post unless lastPostId is -1.
        if (lastPostId != id) {
						ret = true;	
					}   			
        return ret;
    }

	public static String getAndSetTheme(Context ctx){
		String theme;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	    theme = prefs.getString("theme", "1");
	    // "2" selects Black, while the default "1" or any other value gives Light. setTheme
	    // affects only views inflated afterwards.
	    if (theme.equals("2")) {            		
	    	ctx.setTheme(R.style.Black);
	    } else {  
	    	ctx.setTheme(R.style.Light);            		
	    }
	    return theme;
	}
	
}
