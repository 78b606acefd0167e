/*
 * Builds the rows of a list of posts backed by an ArrayAdapter. The constructor reads the theme,
 * the text size and the activity's callbacks. getView inflates a fresh row on each call, fills
 * title, excerpt, date, author and categories, and loads the featured image through Picasso. It
 * also wires the comment view to open the post's comments, either in a new activity or through the
 * two-pane callbacks.
 */
package de.belvevik.Adapter;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import de.belvevik.Objects.WPCategory;
import de.belvevik.Objects.WPPost;
import de.belvevik.PostInfo;
import de.belvevik.R;
import de.belvevik.WPClientActivity;
import de.belvevik.WPPostListFragment;

import java.util.List;

/**
 * A class to populate the ListView in the WP Posts main page
 * 
 * 
 */
public class WPPostAdapter extends ArrayAdapter<WPPost> {
	boolean showExcerpt = true;
	private LayoutInflater li;
	/**
	 * Title size in sp, from the textsize preference string; the 18 here is replaced in the
	 * constructor.
	 */
	int txtSize = 18;
	String theme;
	private WPPostListFragment.Callbacks mCallbacks;
	Picasso pic;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context of the Activity calling this
	 * @param resource
	 *            Resource for the element layout
	 * @param objects
	 *            List of the Posts
	 */
	public WPPostAdapter(Context context, int resource, int textViewResourceId, List<WPPost> objects, boolean twopane) {
		super(context, resource, textViewResourceId, objects);
		li = LayoutInflater.from(context);
		theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "1");
		txtSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("textsize", "18"));
		// The context must implement WPPostListFragment.Callbacks, or this cast throws.
		mCallbacks = (WPPostListFragment.Callbacks) context;

		OkHttpClient client = new OkHttpClient();
		OkUrlFactory urlFactory = new OkUrlFactory(client);
		pic = Picasso.with(context);
	}

	/**
	 * This method populates the view for each element
	 * 
	 * @param position
	 *            Position of the Post
	 * @param convertView
	 *            <code>View</code> for the Post
	 * @param parent
	 *            ViewGroup for this View
	 * @return View for the Post
	 */
	public View getView(int position, View convertView, final ViewGroup parent) {

		int placeholderDark = R.drawable.picture_dark;



		// A new row is inflated on every call and convertView is not reused, so nothing from an
		// earlier post carries over.
		RelativeLayout itemLayout = (RelativeLayout) li.inflate(R.layout.wpitem, parent, false);
		// Any exception while filling the row, such as a post without an author, is logged, and
		// the partly filled row is still returned.
		try {
			final WPPost post = getItem(position);

			((TextView) itemLayout.findViewById(R.id.postTitle)).setText(Html.fromHtml(post.getTitle()));
			((TextView) itemLayout.findViewById(R.id.postTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);

			((ImageView) itemLayout.findViewById(R.id.imageView1))
					.setImageResource(theme.equals("2") ? R.drawable.picture_dark : R.drawable.picture);

			// Category names are joined with ", " and the trailing separator is cut: categories A
			// and B give "A, B, " and then "A, B".
			String catTXT = "";

			if (post.getCategories() != null && !post.getCategories().isEmpty()) {
				for (WPCategory cat : post.getCategories().values())
					catTXT += cat.getName() + ", ";
			}
			if (catTXT.length() > 0)
				catTXT = catTXT.substring(0, catTXT.length() - 2);

			// If the excerpt fails to parse as HTML, the raw string is shown instead.
			if (showExcerpt) {
				try {
					((TextView) itemLayout.findViewById(R.id.postText)).setText(Html.fromHtml(post.getExcerpt()));
				} catch (Exception e) {
					((TextView) itemLayout.findViewById(R.id.postText)).setText(post.getExcerpt());
				}
			} else
				itemLayout.findViewById(R.id.postText).setVisibility(View.GONE);

			((TextView) itemLayout.findViewById(R.id.postAuthor)).setText(Html.fromHtml("<em>" + post.getDate() + "</em> | " + "<em>"
					+ post.getAuthor().getName() + "</em><br/>" + catTXT));

			String URL = null;

			if (post.getFeatured_image() != null && !post.getFeatured_image().equals(""))
				URL = post.getFeatured_image();

			if (URL != null) {

				// The themed placeholder shows until Picasso delivers the image; tag 1 marks a
				// requested image and tag 0 a row with none.
				pic.load(URL).placeholder(!theme.equals("2") ? R.drawable.picture : placeholderDark).into((ImageView) itemLayout.findViewById(R.id.imageView1));
				((ImageView) itemLayout.findViewById(R.id.imageView1)).setTag(1);
			} else {
				((ImageView) itemLayout.findViewById(R.id.imageView1)).setImageResource(!theme.equals("2") ? R.drawable.picture : placeholderDark);
				((ImageView) itemLayout.findViewById(R.id.imageView1)).setTag(0);
			}
			// Only the dark theme swaps the comment icon, and other themes keep whatever the
			// layout sets.
			if (theme.equals("2")) {
				((TextView) itemLayout.findViewById(R.id.postComments)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_dark, 0, 0, 0);
			}

			// Final so the click listener can read it; it is one past the list index, so the first
			// row passes 1.
			final int postpos = position + 1;

			((TextView) itemLayout.findViewById(R.id.postComments)).setText("");

			// Every click on the comment view opens the comments tab: on one pane through the post
			// page activity, and on two panes through the callbacks, which also highlight the row
			// in the list fragment.
			itemLayout.findViewById(R.id.postComments).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!((PostInfo) getContext()).isTwoPane()) {
						Intent it = new Intent();
						it.setClassName("de.belvevik", "de.belvevik.WPPostPageActivity");
						it.putExtra("de.belvevik.ACTION", "get_post");
						it.putExtra("de.belvevik.SLUG", post.getSlug());
						it.putExtra("de.belvevik.TITLE", post.getTitle());
						it.putExtra("de.belvevik.TAB", "COMMENTS");
						getContext().startActivity(it);
					} else {
						mCallbacks.onItemSelected(post.getSlug(), post.getTitle(), true);
						((WPClientActivity) getContext()).listFrag.setActivatedPosition(postpos);
					}
					Log.d("WPCLIENT", "Launch Comments");
				}
			});
			itemLayout.findViewById(R.id.postComments).setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Log.e("WPCLIENT", String.valueOf(ex.getMessage()));
		}

		return itemLayout;
	}

}
