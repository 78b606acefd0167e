package de.belvevik.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belvevik.Objects.WPTag;
import de.belvevik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to populate the ListView in the Tags Tab
 * 
 */
public class WPTagAdapter extends ArrayAdapter<WPTag> {
	private LayoutInflater li;
	ArrayList<WPTag> tags = new ArrayList<WPTag>();

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context of the Activity calling this
	 * @param resource
	 *            Resource for the element layout
	 * @param objects
	 *            List of the Tags
	 */
	public WPTagAdapter(Context context, int resource, List<WPTag> objects) {
		super(context, resource, objects);
		// The cast requires an ArrayList. Any other List type throws ClassCastException.
		tags = (ArrayList<WPTag>) objects;
		li = LayoutInflater.from(context);
	}

	/**
	 * This method populates the view for each element
	 * 
	 * @param position
	 *            Position of the Tag
	 * @param convertView
	 *            <code>View</code> for the Tag
	 * @param parent
	 *            ViewGroup for this View
	 * @return View for the Tag
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each row shows the tag name as plain text, not HTML, and the post count above the word
		// "Posts".
		RelativeLayout itemLayout = (RelativeLayout) li.inflate(R.layout.catitem, parent, false);
		WPTag tag = getItem(position);

		((TextView) itemLayout.findViewById(R.id.catName)).setText(tag.getName());
		((TextView) itemLayout.findViewById(R.id.catPosts)).setText(tag.getPost_count() + "\r\nPosts");

		return itemLayout;
	}

}
