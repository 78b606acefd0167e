package de.belvevik.Adapter;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belvevik.Objects.WPComment;
import de.belvevik.R;

import java.util.List;

/**
 * A class to populate the ListView in the Comments Tab
 * 
 * 
 */
public class WPCommentAdapter extends ArrayAdapter<WPComment> {
	private LayoutInflater li;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context of the Activity calling this
	 * @param layout
	 *            Resource for the element layout
	 * @param resource
	 *            Resource of the TextView within the element layout
	 * @param objects
	 *            List of the Comments
	 */
	public WPCommentAdapter(Context context, int layout, int resource, List<WPComment> objects) {
		super(context, layout, resource, objects);
		li = LayoutInflater.from(context);
	}

	/**
	 * This method populates the view for each element
	 * 
	 * @param position
	 *            Position of the Comment
	 * @param convertView
	 *            <code>View</code> for the Comment
	 * @param parent
	 *            ViewGroup for this View
	 * @return View for the Comment
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call. convertView is not reused.
		RelativeLayout itemLayout = (RelativeLayout) li.inflate(R.layout.commitem, parent, false);
		WPComment comment = getItem(position);

		((TextView) itemLayout.findViewById(R.id.commentText)).setText(Html.fromHtml(comment.getContent()));
		// Runs after the HTML text is set. Linkify.ALL covers web URLs, email addresses, phone
		// numbers and map addresses.
		Linkify.addLinks(((TextView) itemLayout.findViewById(R.id.commentText)), Linkify.ALL);
		((TextView) itemLayout.findViewById(R.id.commentAuthor)).setText(Html.fromHtml("<em>" + comment.getName() + "</em> | " + "<em>"
				+ comment.getDate() + "</em>"));

		// Only comments with a parent id above zero are indented; top-level comments hide the
		// spacer. Width is level × 25 pixels, capped at level 4: level 2 gives 50 and level 7
		// gives 100.
		if (comment.getParent() != null && comment.getParent() > 0) {
			View spacer = itemLayout.findViewById(R.id.commentSpacer);

			// indent replies by their level, at most four steps
			spacer.setLayoutParams(new RelativeLayout.LayoutParams((comment.getLevel() > 4 ? 4 : comment.getLevel()) * 25, spacer.getHeight()));
		} else
			itemLayout.findViewById(R.id.commentSpacer).setVisibility(View.GONE);

		return itemLayout;
	}
}
