/*
 * Supplies the RecyclerView of posts, in which some entries are ads. getItemViewType sorts each
 * entry by isAd. onCreateViewHolder inflates a post or ad layout for that type, picked by the
 * compact and theme settings read in the constructor. onBindViewHolder casts the holder back by
 * the same isAd test, so both methods must agree.
 */
package de.belvevik.Adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import de.belvevik.Objects.WPPost;
import de.belvevik.R;
import de.belvevik.WPPostListFragment;

import java.util.List;

public class MainListViewAdapter extends RecyclerView.Adapter<GeneralViewHolder>
{
    private List<WPPost> mainListItems;
    protected Context mContext;
    Picasso pic;
    String theme;
    protected WPPostListFragment.Callbacks mCallbacks;


    public static final int TYPE_POST = 0;
    public static final int TYPE_AD = 1;



    /**
     * Overwritten in the constructor from the compact preference, which defaults to false.
     */
    boolean compact = true;

    public MainListViewAdapter(Context context, List<WPPost> mainListItems)
    {


        this.mainListItems = mainListItems;
        this.mContext = context;
        // The app's one image loader, shared by every post holder.
        pic = Picasso.with(context);



        theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "1");

        compact =  PreferenceManager.getDefaultSharedPreferences(context).getBoolean("compact", false);
        // The context must implement the list fragment's Callbacks, because post holders forward
        // two-pane selections through it.
        mCallbacks = (WPPostListFragment.Callbacks) context;
    }

    @Override
    public GeneralViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {


        View v = null;

        Context c = viewGroup.getContext();
        GeneralViewHolder gvh = null;

        // create a new view
        switch (viewType) {
            case TYPE_POST:

                if(compact) {
                    v = LayoutInflater.from(c).inflate(R.layout.startpage_cards_compact, viewGroup, false);

                } else {
                    v = LayoutInflater.from(c).inflate(R.layout.startpage_cards, viewGroup, false);
                }


                // The holder keeps this adapter to reach its callbacks and context on clicks.
                gvh = new MainListItemRowHolder(v, this);
                break;

            case TYPE_AD:

                // Only ads follow the theme: "2" picks the dark ad layouts and any other value the
                // light ones, while post cards change only with compact.
                if("2".equals(theme)){

                    if(compact) {
                        v = LayoutInflater.from(c).inflate(R.layout.ad_card_compact, viewGroup, false);
                    } else {
                        v = LayoutInflater.from(c).inflate(R.layout.ad_card, viewGroup, false);
                    }

                } else {
                    if(compact) {
                        v = LayoutInflater.from(c).inflate(R.layout.ad_card_compact_light, viewGroup, false);
                    } else {
                        v = LayoutInflater.from(c).inflate(R.layout.ad_card_light, viewGroup, false);
                    }
                }

                gvh = new AdViewHolder(v);
                break;
        }

        // Returns null for any type other than TYPE_POST or TYPE_AD, and getItemViewType only
        // produces those two.
        return gvh;

    }

    @Override
    public void onBindViewHolder(GeneralViewHolder mainListItemRowHolder, int position)
    {

        WPPost singleListItem = mainListItems.get(position);

        // The cast holds because getItemViewType gave this position the holder type that matches
        // isAd.
        if(!singleListItem.isAd())
            ((MainListItemRowHolder)mainListItemRowHolder).bindPost(singleListItem, pic, theme, position);
        else
            ((AdViewHolder)mainListItemRowHolder).bindPost(theme);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != mainListItems ? mainListItems.size() : 0);
    }


    @Override
    public int getItemViewType(int position) {


        if(mainListItems.get(position).isAd())
            return TYPE_AD;
        else
            return TYPE_POST;
    }

}
