package de.belvevik.Adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belvevik.Objects.WPNav;
import de.belvevik.R;

import java.util.List;

/**
 * Lists navigation entries, reusing the category row layout.
 */
public class WPNavAdapter extends ArrayAdapter<WPNav> {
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
     *            List of the navigation entries
     */

    public WPNavAdapter(Context context, int resource, int text1, List<WPNav> objects) {
        // text1 goes to ArrayAdapter as the id of the TextView inside the layout.
        super(context, resource, text1, objects);
        li = LayoutInflater.from(context);


        theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "1");
        ctx = context;
    }

    /**
     * This method populates the view for each element
     *
     * @param position
     *            Position of the navigation entry
     * @param convertView
     *            <code>View</code> for the navigation entry
     * @param parent
     *            ViewGroup for this View
     * @return View for the navigation entry
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The closed view always uses the dark-theme text color, whatever the theme setting is.
        RelativeLayout itemLayout = (RelativeLayout) li.inflate(R.layout.catitem, parent, false);
        WPNav cat = getItem(position);
        ((TextView) itemLayout.findViewById(R.id.catName)).setTextAppearance(ctx, android.R.style.TextAppearance_Small);

        int col = getContext().getResources().getColor(R.color.primary_text_default_material_dark);

        ((TextView) itemLayout.findViewById(R.id.catName)).setTextColor(col);

        ((TextView) itemLayout.findViewById(R.id.catName)).setText(Html.fromHtml(cat.getTitle()));
        ((TextView) itemLayout.findViewById(R.id.catPosts)).setVisibility(View.GONE);

        return itemLayout;
    }

    /**
     * This method populates the view for each dropdown-element
     *
     * @param position
     *            Position of the navigation entry
     * @param convertView
     *            <code>View</code> for the navigation entry
     * @param parent
     *            ViewGroup for this View
     * @return View for the navigation entry
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Navigation entries have no post count, so the count view is always hidden.
        RelativeLayout itemLayout = (RelativeLayout) li.inflate(R.layout.catitem, parent, false);
        WPNav cat = getItem(position);

        ((TextView) itemLayout.findViewById(R.id.catName)).setText(Html.fromHtml(cat.getTitle()));


        // Dropdown background and text color follow the theme: "2" is dark, any other value light.
        int bg=getContext().getResources().getColor(theme.equals("2") ? R.color.background_material_dark : R.color.background_material_light);

        itemLayout.setBackgroundColor(bg);

        int col = getContext().getResources().getColor(theme.equals("2") ? R.color.primary_text_default_material_dark : R.color.primary_text_default_material_light);

        ((TextView) itemLayout.findViewById(R.id.catName)).setTextColor(col);





        ((TextView) itemLayout.findViewById(R.id.catPosts)).setVisibility(View.GONE);


        return itemLayout;
    }
}
