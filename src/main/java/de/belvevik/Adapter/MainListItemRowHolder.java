/*
 * Fills one post card and turns clicks on it into navigation. The constructor looks up the views
 * once and reads the excerpt preference. bindPost fills the views from a post through the
 * adapter's Picasso loader and saves the post and its position. onClick reads that saved state: on
 * one pane it starts the post page activity, and on two panes it goes through the adapter's
 * callbacks and marks the row in the list fragment.
 */
package de.belvevik.Adapter;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.belvevik.LayoutExtentions.RoundedImageView;
import de.belvevik.Objects.WPPost;
import de.belvevik.PostInfo;
import de.belvevik.R;
import de.belvevik.WPClientActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holder for one post card. The click listener sits on the whole card view and on the comment
 * count and its icon. A holder is bound again for other posts, so each bind sets every view.
 */
class MainListItemRowHolder extends GeneralViewHolder implements View.OnClickListener
{

    protected TextView title, text, authorName, commentCount;
    protected RoundedImageView authorImage;
    protected ImageView commentImage, postImage;
    protected TextView time;


    /**
     * Post of the last bind; onClick does nothing while it is null.
     */
    private WPPost mPost;

    int postpos;
    boolean showexcerpt = true;

    MainListViewAdapter madapter;

    public MainListItemRowHolder(View view, MainListViewAdapter adapter) {

        super(view);

        madapter = adapter;

        // Read once per holder, so a changed excerpt setting only reaches holders created after
        // the change.
        showexcerpt = PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("showexcerpt", true);
        view.setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.title);
        text = (TextView) view.findViewById(R.id.text);
        authorName = (TextView) view.findViewById(R.id.author_name);
        postImage = (ImageView) view.findViewById(R.id.image);
        authorImage = (RoundedImageView) view.findViewById(R.id.author_image);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        commentImage = (ImageView) view.findViewById(R.id.comment_image);
        commentCount.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        time = (TextView) view.findViewById(R.id.post_time);

    }

    public void bindPost(WPPost post, Picasso pic, String theme, int pos) {
        mPost = post;

        postpos = pos;

        // Ad entries get no post content, since the adapter sends them to AdViewHolder instead.
        if(!mPost.isAd()) {





        title.setText(Html.fromHtml(post.getTitle()));

        if (post.getComment_count() > 0) {
            // Concatenating with an empty string turns the int count into text, because setText
            // with a bare int would be read as a resource id.
            commentCount.setText("" + post.getComment_count());
            commentCount.setVisibility(View.VISIBLE);
            commentImage.setVisibility(View.VISIBLE);
        } else {
            commentCount.setVisibility(View.GONE);
            commentImage.setVisibility(View.GONE);
        }

        if (post.getExcerpt() != null && showexcerpt) {
            // The parsed excerpt is cut of trailing whitespace, such as line breaks left by
            // closing paragraphs.
            text.setText(this.trimWhitespace(Html.fromHtml(post.getExcerpt())));
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }

        if (post.getAuthor() != null)
            authorName.setText(Html.fromHtml(post.getAuthor().getName()));

        CharSequence dtStr="";


        try {


            // The first pattern expects a 'T' between date and time and a numeric zone offset such
            // as +0100 at the end. Any parse failure is swallowed and leaves dtStr empty, and if
            // the fallback fails too the time view stays blank.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date dt = df.parse(post.getDate());
            dtStr = DateUtils.getRelativeTimeSpanString(dt.getTime(), System.currentTimeMillis(), 584288L);
            dtStr = dtStr.toString();

        }catch(Exception ex){}

        // fall back to the date format without time zone
        if("".equals(dtStr)){
            try {


                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dt = df.parse(post.getDate());
                dtStr = DateUtils.getRelativeTimeSpanString(dt.getTime(), System.currentTimeMillis(), 584288L);
                dtStr = dtStr.toString();

            }catch(Exception ex){}
        }


        if(dtStr.length() > 0)
        {
            // Each plural is replaced before its singular, because replacing Stunde first would
            // turn Stunden into hn.
            dtStr = dtStr.toString().replace("Stunden", "h")
                    .replace("Stunde", "h")
                    .replace("Minuten","min")
                    .replace("Minute","min");

        }

        time.setText(dtStr);

        String URL = null;

        // The avatar loads only for a non-empty URL. The tag records that an image was requested.
        // Without one, an earlier post's avatar is cleared.
        if (post.getAuthor() != null && post.getAuthor().getAvatar_URL() != null && !post.getAuthor().getAvatar_URL().isEmpty()) {

            pic.load(post.getAuthor().getAvatar_URL()).into(authorImage);
            authorImage.setTag(1);
        } else {
            pic.cancelRequest(authorImage);
            authorImage.setImageDrawable(null);
        }

        if (post.getFeatured_image() != null && !post.getFeatured_image().equals(""))
            URL = post.getFeatured_image();

        // Tag 1 means a featured image was requested, tag 0 means the post has none and shows the
        // placeholder.
        if (URL != null) {

            pic.load(URL).into(postImage);
            postImage.setTag(1);
        } else {
            // Cancelling first stops a load still running for an earlier post from later replacing
            // the placeholder.
            pic.cancelRequest(postImage);
            postImage.setImageResource(R.drawable.picture);
            postImage.setTag(0);
        }


    }
    }

    /**
     * Removes trailing whitespace only and returns an empty string for null. For "ab" followed by
     * a space and a newline (length 4), index steps from 3 past both to 1 at 'b', so "ab" is
     * returned; an all-whitespace input runs index to -1 and returns an empty sequence.
     */
    public static CharSequence trimWhitespace(CharSequence charSequence) {
        if (charSequence == null) {
            return "";
        }
        int length = charSequence.length();
        int index = length;
        do {
            --index;
            if(index < 0)
                break;
        }while(Character.isWhitespace(charSequence.charAt(index)));
        return charSequence.subSequence(0, index + 1);
    }


    @Override
    public void onClick(View v) {

        if (mPost != null) {
            boolean comments = false;
            // Taps on the comment count or its icon open the comments tab, and taps elsewhere on
            // the card open the post.
            if (v == this.commentCount || v == this.commentImage)
                comments = true;

            // The view's context must be an activity implementing PostInfo, whose isTwoPane
            // decides between starting a new activity and the two-pane callback.
            if (!((PostInfo) v.getContext()).isTwoPane()) {
                Intent it = new Intent();
                // The post page activity is named by string and gets the slug, the title and, for
                // comment taps, the tab as extras.
                it.setClassName("de.belvevik", "de.belvevik.WPPostPageActivity");
                it.putExtra("de.belvevik.ACTION", "get_post");
                it.putExtra("de.belvevik.SLUG", mPost.getSlug());
                it.putExtra("de.belvevik.TITLE", mPost.getTitle());
                if (comments)
                    it.putExtra("de.belvevik.TAB", "COMMENTS");

                v.getContext().startActivity(it);

            } else {
                // The adapter's callbacks receive the selection, and the list fragment of the
                // adapter's context, which must be a WPClientActivity, highlights the saved row.
                madapter.mCallbacks.onItemSelected(mPost.getSlug(), mPost.getTitle(), comments);
                ((WPClientActivity) madapter.mContext).listFrag.setActivatedPosition(postpos);

            }
        }
    }
}
