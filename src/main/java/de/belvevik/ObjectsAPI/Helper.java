/*
 * Wraps an Android Context for small utilities: showing toasts, checking network connectivity, and
 * reading this app's package info and version code through the stored context. A separate static
 * method reads the cached page list JSON and checks it for a page slug.
 */
package de.belvevik.ObjectsAPI;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class Helper {

	// the context which this class is created with
	Context m_context = null;

	private final int NOTIFICATION_ID = 1010;

	// Constructor to set the context
	public Helper(Context context) {
		m_context = context;
	}

	// show a toast
	public void showToast(String Text, int Duaration) {
		Toast.makeText(m_context, Text, Duaration).show();
	}

	// check if there is a Internet connection
	public Boolean CheckForInternet() {
		ConnectivityManager connection = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connection.getActiveNetworkInfo();
		// No active network gives null, which is reported as offline; otherwise the network must
		// be both connected and available.
		if (netinfo == null)
			return false;
		else {
			if (netinfo.isConnected() && netinfo.isAvailable())
				return true;
			else
				return false;
		}
	}


	// get package infos
	public PackageInfo getPackageInfo() {
		PackageInfo pInfo = null;
		try {
			pInfo = m_context.getPackageManager().getPackageInfo(
					m_context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
            /* keep going and return the null info*/
		}
		// pInfo stays null when the lookup of this app's own package fails, so callers must handle
		// a null return.
		return pInfo;
	}

	public int getPackageVersionCode() {
		int versionCode = 0;
		try {
			versionCode = m_context
					.getPackageManager()
					.getPackageInfo(m_context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns 0 when the package lookup fails.
		return versionCode;
	}

	// checks whether the cached page list contains a page with the given slug
	public static boolean isPage(Context ctx, String Slug) {
		boolean ret = false;
		// Expects a JSON object with a "pages" array in the cache directory; a missing or
		// malformed file is logged, leaves result empty and yields false.
		String pageListPath = ctx.getCacheDir() + "/pagelist";
		File inpfile = new File(pageListPath);
		FileReader in = null;
		int c;
		String res = "";
		ArrayList<WPPage> result = new ArrayList<WPPage>();
		try {
			in = new FileReader(inpfile.getAbsolutePath());
			while ((c = in.read()) != -1) {
				res += (char) c;
			}
			JSONObject obj = new JSONObject(res);
			ObjectMapper om = new ObjectMapper();
			// Re-serializes the array so Jackson maps each element to a WPPage; the anonymous
			// TypeReference keeps the generic list type at runtime.
			result = om.readValue(obj.getJSONArray("pages")
							.toString(),
					new TypeReference<ArrayList<WPPage>>() {

					});

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				in.close();
			} catch (Exception e) {
			}
		}

		// Case-sensitive scan that stops at the first matching slug.
		for (WPPage i : result) {
			if (Slug.equals(i.slug)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
