package de.belvevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Keeps the read marks of posts (in the preferences file "readposts", so they last across runs)
 * and loads pictures through Picasso's caches. The context may be null until a method needs it.
 */
public class CacheManager {

	public enum CacheType {
		articleThumb
	}

	Context context;

	public CacheManager(Context context) {
		this.context = context;
	}

	private SharedPreferences readMarks() {
		return context.getSharedPreferences("readposts", Context.MODE_PRIVATE);
	}

	public void markAsRead(int postId) {
		readMarks().edit().putBoolean(String.valueOf(postId), true).commit();
	}

	public boolean isUnread(int postId) {
		return !readMarks().getBoolean(String.valueOf(postId), false);
	}

	/**
	 * Downloads the picture and blocks until it is there, so never call it on the main thread.
	 * With largeIcon it is cut to the size of a notification's large icon. null when it fails.
	 */
	public static Bitmap getBitmapFromThumbURL(Context ctx, String url, boolean largeIcon) {
		try {
			RequestCreator request = Picasso.with(ctx).load(url);
			if (largeIcon)
				request.resizeDimen(android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height).centerCrop();
			return request.get();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Loads the picture into the view, cached under its type and post id; callback may be null.
	 */
	public void setImage(ImageView view, CacheType type, String url, int postId, Callback callback, boolean noFade) {
		RequestCreator request = Picasso.with(context).load(url).stableKey(type + "_" + postId).placeholder(R.drawable.picture);
		if (noFade)
			request.noFade();
		request.into(view, callback);
	}
}
