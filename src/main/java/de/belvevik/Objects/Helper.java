/*
 * Context-bound utilities: showing a toast, checking whether an active network is usable, reading
 * the app's own package info and version code, and recognising slugs of two fixed pages.
 */
package de.belvevik.Objects;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Helper
{
	private final int NOTIFICATION_ID = 1010;
	
	Context m_context = null;
	
	public Helper(Context context)
	{
		super();
		
		m_context = context;
	}
		
	public void showToast(String Text, int Duaration)
	{
		Toast.makeText(m_context, Text, Duaration).show();	
	}
	
	public Boolean CheckForInternet()
	{
		// Returns true only when an active network exists and reports itself both connected and
		// available. A null active network gives false.
		ConnectivityManager Connectivitymanager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo Networkinfo = Connectivitymanager.getActiveNetworkInfo();
		if (Networkinfo == null)
			return false;
		else if (Networkinfo.isConnected() && Networkinfo.isAvailable())
			return true;
		else
			return false;	
	}
	
	public PackageInfo getPackageInfo() 
		{
		    PackageInfo info = null;
		    try {
		        // Looks up the app's own package. If the package manager reports it as not found,
		        // the method returns null.
		        info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
		    } catch (PackageManager.NameNotFoundException e) {
		    }
		    return info;
		}
	public int getPackageVersionCode()
	{
		int code = 0;
		
		 try {
		        // The version code stays 0 when the package lookup fails.
		        PackageInfo pinfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
		        code = pinfo.versionCode;
		    } catch (PackageManager.NameNotFoundException e) {  }
		        
		return code;
	}

    public static boolean isPage(Context ctx, String slug){
        boolean returnval = false;
        // This is a prefix match, so "impressum-2" also counts as a page. A null slug throws
        // NullPointerException.
        if (slug.startsWith("impressum")||
                slug.startsWith("datenschutz")
                ){
            returnval = true;
        }
        return returnval;
    }
}
