package de.belvevik.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belvevik.Objects.WPCategory;
import de.belvevik.R;

import java.util.List;

/**
 * A class to populate the ListView in the Categories Tab
 * 
 * 
 */
public class WPCategoryAdapter extends ArrayAdapter<WPCategory> {
	private LayoutInflater li;
	String theme;
    Context ctx;
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context of the Activity calling this
	 * @param resource
	 *            Resource for the element layout
	 * @param objects
	 *            List of the Categories
	 */
	public WPCategoryAdapter(Context context, int resource, List<WPCategory> objects) {
		super(context, resource, objects);
		li = LayoutInflater.from(context);


        // Theme is read once, when the adapter is created.
        theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "1");
        ctx = context;
	}

	/**
	 * This method populates the view for each element
	 * 
	 * @param position
	 *            Position of the Category
	 * @param convertView
	 *            <code>View</code> for the Category
	 * @param parent
	 *            ViewGroup for this View
	 * @return View for the Category
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is never reused. The closed spinner
		// shows only the name in small text, with the post count hidden.
		RelativeLayout itemLayout = (RelativeLayout) li.inflate(R.layout.catitem, parent, false);
		WPCategory cat = getItem(position);
		((TextView) itemLayout.findViewById(R.id.catName)).setTextAppearance(ctx, android.R.style.TextAppearance_Small);
		((TextView) itemLayout.findViewById(R.id.catName)).setText(Html.fromHtml(cat.getName()));
		((TextView) itemLayout.findViewById(R.id.catPosts)).setVisibility(View.GONE);

		return itemLayout;
	}

	/**
	 * This method populates the view for each dropdown-element
	 * 
	 * @param position
	 *            Position of the Category
	 * @param convertView
	 *            <code>View</code> for the Category
	 * @param parent
	 *            ViewGroup for this View
	 * @return View for the Category
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		RelativeLayout itemLayout = (RelativeLayout) li.inflate(R.layout.catitem, parent, false);
		WPCategory cat = getItem(position);

		((TextView) itemLayout.findViewById(R.id.catName)).setText(Html.fromHtml(cat.getName()));

		// Without a post count the count view is hidden. Otherwise the count sits above the word
		// "Posts" on a second line.
		if (cat.getPost_count() != null)
			((TextView) itemLayout.findViewById(R.id.catPosts)).setText(cat.getPost_count() + "\r\nPosts");
		else
			((TextView) itemLayout.findViewById(R.id.catPosts)).setVisibility(View.GONE);
		// Before Honeycomb, dropdown colors are set by hand from system resources. Later versions
		// keep the layout's own colors. Theme "2" means dark, any other value light.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (theme.equals("2")) {
                int col = Resources.getSystem().getColor(android.R.color.primary_text_dark);
				itemLayout.setBackgroundResource(android.R.color.background_dark);

				((TextView) itemLayout.findViewById(R.id.catName)).setTextColor(col);
				((TextView) itemLayout.findViewById(R.id.catPosts)).setTextColor(col);
			} else {
				int col = Resources.getSystem().getColor(android.R.color.primary_text_light);
				itemLayout.setBackgroundResource(android.R.color.background_light);

				((TextView) itemLayout.findViewById(R.id.catName)).setTextColor(col);
				((TextView) itemLayout.findViewById(R.id.catPosts)).setTextColor(col);
			}
		}

		return itemLayout;
	}
}
