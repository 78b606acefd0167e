package de.belvevik;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.belvevik.Objects.WPCategory;
import de.belvevik.Objects.WPPost;
import de.belvevik.Objects.WPTag;

public class WPInfoTab extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("theme", "1");
		super.onCreateView(inflater, container, savedInstanceState);

		View x = inflater.inflate(R.layout.postinfo, container, false);
		
		WPPost post = ((PostInfo) this.getActivity()).getCurrentPost();
		if (post!=null){
				String catTXT = "";
				if (post.getCategories() != null
						&& !post.getCategories().isEmpty()) {
					// Each entry ends with ", ", and the last two characters are cut afterwards,
					// so two categories A and B read "A, B".
					for (WPCategory cat : post.getCategories().values()) {
						catTXT += "<a href=\"wpclient://www.mobiflip.de/category/"
								+ cat.getSlug()
								+ "\">"
								+ cat.getName() + "</a>, ";
					}
				}
				if (catTXT.length() > 0)
					catTXT = catTXT.substring(0, catTXT.length() - 2);

				String tagTXT = "";
				if (post.getTags() != null && !post.getTags().isEmpty()) {
					for (WPTag cat : post.getTags().values()) {
						tagTXT += "<a href=\"wpclient://www.mobiflip.de/tag/"
								+ cat.getSlug()
								+ "\">"
								+ cat.getName() + "</a>, ";
					}
				}
				if (tagTXT.length() > 0)
					tagTXT = tagTXT.substring(0, tagTXT.length() - 2);

				if (post.getTitle() != null)
					((TextView) x.findViewById(R.id.infoTitle))
							.setText(Html.fromHtml(post.getTitle()));

				String authTXT = "<a href=\"" + post.getAuthor().getURL()
						+ "\">" + post.getAuthor().getName()
						+ "</a>";
				TextView t2 = (TextView) x.findViewById(R.id.infoText);
				// LinkMovementMethod makes the anchors in the HTML text clickable, so the category
				// and tag links fire ACTION_VIEW intents back into the app.
				t2.setMovementMethod(LinkMovementMethod.getInstance());
				t2.setText(Html.fromHtml("Datum:<br/><em>"
						+ post.getPostDateGerman()
						+ "</em><br/><br/>Autor:<br/><em>" + authTXT
						+ "</em><br/><br/>Kategorien:<br/><em>" + catTXT
						+ "</em><br/>"
						+ "<br/>Tags:<br/><em>" + tagTXT
						+ "</em>"));
			}
		return x;
	}

}
