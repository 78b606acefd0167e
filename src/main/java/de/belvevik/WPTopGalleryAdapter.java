/*
 * Builds square thumbnail cells for posts: getView reuses or creates an ImageView, picks the
 * featured image URL or else an attachment URL, and passes it with the post ID to the CacheManager
 * made in the constructor, or shows a bundled picture when no URL is found.
 */
package de.belvevik;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.belvevik.Objects.WPAttachement;
import de.belvevik.Objects.WPPost;

import java.util.ArrayList;

public class WPTopGalleryAdapter extends ArrayAdapter<WPPost>{
	CacheManager cm;
	Resources r;
	
	public WPTopGalleryAdapter(Context context, int textViewResourceId,
			ArrayList<WPPost> objects) {
		super(context, textViewResourceId, objects);
		cm = new CacheManager(context);
		r = getContext().getResources();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {	
		ImageView iv;

		if (convertView == null) {
			iv = new ImageView(getContext());
			// The int cast truncates: at density 1.5, 80dp gives 120px and the 15dp padding below
			// gives 22.5, kept as 22px.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
			iv.setLayoutParams(new AbsListView.LayoutParams(px, px));	
			int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
			iv.setPadding(px2, px2, px2, px2);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		} else {
			iv = (ImageView) convertView;
		}
				
		WPPost p = this.getItem(position);
		String URL = null;
		
		// featured image first, otherwise the first non-null attachment
		if(p.getFeatured_image() != null && !p.getFeatured_image().equals(""))
			URL  = p.getFeatured_image();
		else if(p.getAttachments() != null && p.getAttachments().size() > 0)
		{
			try{
				for(WPAttachement a : p.getAttachments().values())
					if(a!=null)
					{URL = a.getURL();
					// The loop stops at the first non-null attachment even if its URL is null,
					// which then leads to the placeholder; an exception while iterating is
					// swallowed, leaving URL as it was.
					break;}
			}catch(Exception e){}

		}
		if(URL != null)
			this.cm.setImage(iv, CacheManager.CacheType.articleThumb, URL, p.getID(), null, false);
		else
			iv.setImageResource(R.drawable.picture);
		return iv;
	}

}
