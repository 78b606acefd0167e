/*
 * Hosts WPPostFragment for the post named in the launching intent and serves it data through
 * PostInfo. loadPost copies slug, title and optional tab from the intent into fragment arguments
 * and replaces the detail container with a new fragment. It also puts the title into a TextView
 * custom action-bar view, which the fragment later updates with the loaded title. onNewIntent
 * repeats this for a new post. PostInfo getters read fields of the current fragment, so they
 * return loaded data only after its load task has run. Web view scroll callbacks hide or show the
 * action bar.
 */
package de.belvevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import de.belvevik.Objects.WPAttachement;
import de.belvevik.Objects.WPHelper;
import de.belvevik.Objects.WPPost;

import java.util.Collection;
import java.util.HashMap;

public class WPPostPageActivity extends AppCompatActivity implements PostInfo, ObservableScrollViewCallbacks {
	
	WPPostFragment curFrag;
	Toolbar toolbar;
	String theme;
	/**
	 * Read by the attachment viewer. It is set just before that viewer starts, from the post's
	 * attachment map.
	 */
	public static HashMap<String,WPAttachement> attachments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		theme = WPHelper.getAndSetTheme(this);
		
		// Passing null skips restoring saved fragments, so loadPost always installs a fresh
		// fragment.
		super.onCreate(null);
		setContentView(R.layout.post_activity);
		findViewById(R.id.startPage).setVisibility(View.INVISIBLE);
		Intent it = getIntent();
		loadPost(it);
	}

	private void loadPost(Intent it) {

		String title = it.getStringExtra("de.belvevik.TITLE");
		String slug = it.getStringExtra("de.belvevik.SLUG");

		Bundle arguments = new Bundle();
		arguments.putString("de.belvevik.SLUG", slug);
		arguments.putString("de.belvevik.TITLE", title);
		if (it.hasExtra("de.belvevik.TAB"))
		{
			arguments.putString("de.belvevik.TAB", it.getStringExtra("de.belvevik.TAB"));
		}
		WPPostFragment fragment = new WPPostFragment();
		fragment.setArguments(arguments);
		// Replacing the container leaves one post fragment at a time, and curFrag tracks it for
		// the PostInfo getters.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.item_detail_container, fragment)
				.commit();
		
		curFrag = fragment;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView titleText = new TextView(this);		
		titleText.setText(Html.fromHtml(title));
		titleText.setTextAppearance(this, android.R.style.TextAppearance_Small);
		titleText.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
		titleText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		titleText.setGravity(Gravity.CENTER);
		titleText.setMaxLines(2);
		titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		getSupportActionBar().setCustomView(titleText);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadPost(intent);
	}


	 @Override
	    public Collection<WPAttachement> getAttachments() {
	        // Returns the values of the current post's attachment map.
	        return curFrag.currentPost.getAttachments().values();
	    }

	    @Override
	    public WPPost getCurrentPost() {
	        return curFrag.currentPost;
	    }

	@Override
	public boolean isTwoPane() {
		// Always single-pane, so WPPostFragment updates this activity's title view after loading.
		return false;
	}

	@Override
	public String getHeader() {
		return curFrag.pageHeader;
	}

	@Override
	public String getFooter() {
		return curFrag.pageFooter;
	}


	private int mBaseTranslationY;
	private View mHeaderView;
	private View mToolbarView;
	
	
	@Override
	public void onDownMotionEvent() 
	{
	    
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) 
	{
	    ActionBar ab = getSupportActionBar();
	    // Animation is disabled so the bar toggles at once. Scroll UP hides it, DOWN shows it, and
	    // any other state leaves it unchanged.
	    ab.setShowHideAnimationEnabled(false);
	    if (scrollState == ScrollState.UP) 
	    {
	        if (ab.isShowing()) {
	        	ab.hide();
	        } 
	    } 
	    else if (scrollState == ScrollState.DOWN) 
	    {
	        if (!ab.isShowing()) {
	        	ab.show();
	        }
	    }
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		
	}
	
	
}
