/*
 * Supplies the thumbnails of a Gallery strip. Each item is an ImageView that crops its picture to
 * fill a square of 64 dp, and Picasso loads the attachment's url into it, showing the placeholder
 * picture until the download arrives.
 */
package de.belvevik.Adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.belvevik.Objects.WPAttachement;
import de.belvevik.R;

import java.util.List;

/**
 * Thumbnails of the attachments for the viewer's gallery strip. getView builds its own
 * ImageView, so the resource id is not used.
 */
@SuppressWarnings("deprecation")
public class WPAttachmentAdapter extends ArrayAdapter<WPAttachement> {

	public WPAttachmentAdapter(Context context, int resource, List<WPAttachement> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(getContext());
			// 64 dp becomes pixels through the display density, e.g. 64 × 2.0 = 128 px, and the
			// cast drops any fraction.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getContext().getResources().getDisplayMetrics());
			iv.setLayoutParams(new Gallery.LayoutParams(px, px));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			// A recycled view already has its size and scale type, so only the picture is loaded
			// anew.
			iv = (ImageView) convertView;
		}
		Picasso.with(getContext()).load(getItem(position).getURL()).placeholder(R.drawable.picture).into(iv);
		return iv;
	}
}
