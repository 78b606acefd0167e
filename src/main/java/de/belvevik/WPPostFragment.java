/*
 * Shows one post as a tabbed pager. onStart turns the slug argument into a query and runs
 * LoadPostAsyncTask. Its background step fetches header and footer HTML and the post JSON, maps
 * the JSON into currentPost, marks the post read and reports a screen view. onPostExecute then
 * builds the tabs on the UI thread, updates the action-bar title, picks the starting tab and
 * reveals menu items. The tab fragments read currentPost, pageHeader and pageFooter back through
 * the hosting activity, so these fields must be filled before the pager is attached. The read menu
 * item drives text-to-speech, and onInit starts speaking once the engine is ready.
 */
package de.belvevik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.common.view.SlidingTabLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.belvevik.Objects.WPAttachement;
import de.belvevik.Objects.WPAuthor;
import de.belvevik.Objects.WPHelper;
import de.belvevik.Objects.WPPost;
import de.belvevik.Tracking.WpTracking;

import java.util.ArrayList;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class WPPostFragment extends Fragment implements TextToSpeech.OnInitListener  
{	
	private TabsAdapter mTabsAdapter;
	SmartViewPager mViewPager;
	/**
	 * Filled by the load task or restored in onCreate. When loading fails and nothing was
	 * restored, a placeholder post carrying the error text is built instead, so the tabs still
	 * have a post to render.
	 */
	public WPPost currentPost;
	SlidingTabLayout mTitleIndicator;
	/**
	 * Backing list for TabsAdapter. getItem indexes it by pager position and getCount returns its
	 * size, so it must be filled before the adapter is set on the pager.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	String theme;
	WPCommentTab commentTab;
	public static ArrayList<WPAttachement> attachments;
	/**
	 * HTML wrappers filled by the load task and read by WPPostTab through PostInfo. They stay
	 * empty until the task has run.
	 */
	public String pageHeader ="";
	public String pageFooter ="";
	/**
	 * Written on the UI thread in onCreateOptionsMenu and polled in a loop on the background
	 * thread in doInBackground. Being volatile makes that write visible to the loop.
	 */
	private volatile Menu mMenu;

	private TextToSpeech tts;
	
	CacheManager cm = new CacheManager(getActivity());
	LoadPostAsyncTask task = null;
	/**
	 * Set by cancelTask so that onPostExecute skips building the UI, even when the background work
	 * has already finished.
	 */
	private boolean cancel;

	@Override
	public void onStart() 
	{
		super.onStart();
		System.gc();
		Log.d("WPCLIENT", "PostFragment started");
		cm = new CacheManager(getActivity());		
		String slug = getIntent().getString("de.belvevik.SLUG");		
		task = new LoadPostAsyncTask();
		String param = slug;
		// A value already starting with "id=" is passed unchanged. Any other value becomes a slug
		// query, e.g. "my-post" becomes "slug=my-post", which doInBackground appends to
		// "?json=get_post&".
		if (!slug.startsWith("id=")) param = "slug=" + slug;
		task.execute(param);
	}

	/**
	 * Arguments handed over by the hosting activity
	 * @return Arguments of this fragment
	 */
	private Bundle getIntent() 
	{
		return getArguments();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		Log.d("WPCLIENT", "PostFragment created");
		theme = WPHelper.getAndSetTheme(getActivity());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
        	((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(0);
        }
		super.onCreate( savedInstanceState );
		setHasOptionsMenu(true);
		// Restores the post saved by onSaveInstanceState. onStart still starts a fresh load, which
		// replaces it.
		if (savedInstanceState!=null && savedInstanceState.containsKey("de.belvevik.CURRENTPOST"))
			currentPost = (WPPost) savedInstanceState.getSerializable("de.belvevik.CURRENTPOST");

		
	}

	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{
		View view = inflater.inflate( R.layout.postpage, container, false );	
		Log.d("WPCLIENT", "PostFragment view Created");			
	    return view;
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	    // Inflate the menu; this adds items to the action bar if it is present.
	       
	    inflater.inflate(R.menu.menupost, menu);
	    // Kept so onPostExecute can toggle item visibility. doInBackground does not return until
	    // this is non-null.
	    mMenu = menu;
	    

	   }
	@Override    
    public boolean onOptionsItemSelected(MenuItem item) {    
        switch (item.getItemId()) {           
        
         // Up navigation returns to WPClientActivity and clears the activities above it from the
         // back stack.
         case android.R.id.home:    
		Intent intent = new Intent(getActivity(), WPClientActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		break;

			
		// Sends the title in the subject and the post URL as the text, so currentPost must be
		// loaded.
		case R.id.share14:
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, "Interessanter Beitrag auf newsportal.example: " +  currentPost.getTitle());
			i.putExtra(Intent.EXTRA_TEXT, currentPost.getURL());
			startActivity(i);
			break;
		case R.id.read:
			// On the first press the engine is created with this fragment as listener, and onInit
			// calls speakOut once initialization succeeds. While the engine is speaking, a press
			// stops it and restores the read icon.
			if (tts == null) 
			{
				tts = new TextToSpeech(getActivity(), this);
			}
			if (!tts.isSpeaking())
			{
				speakOut();
				mMenu.findItem(R.id.read).setIcon(R.drawable.ic_action_mute_dark);
			}
			else
			{
				mMenu.findItem(R.id.read).setIcon(R.drawable.ic_action_read_dark);
				tts.stop();
			}
			break;
		case R.id.attach:
			// The attachment map reaches the viewer through a static field. The viewer activity is
			// addressed by a class name built from the package name.
			WPPostPageActivity.attachments = currentPost.getAttachments();
			Intent in = new Intent();
			in.setClassName(getActivity().getPackageName(), getActivity().getPackageName() + ".WPAttachmentViewer");
			startActivity(in);
		}
        
        
        // Returns true for every item, including ids not handled above.
        return true;    
    }  
	
	@Override
	public void onDestroy() {
		if (tts != null)
		{
			// Don't forget to shutdown!
			 tts.stop();
			 // Releases the engine; a new one would be created on the next read press only if this
			 // fragment were reused.
			 tts.shutdown();
		}
		 
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		boolean langerror = false;
		boolean initerror = false;
		if (status == TextToSpeech.SUCCESS) 
		{
			// Speech requires German. Missing or unsupported language data leads to the error
			// dialog instead of speech.
			int result = tts.setLanguage(Locale.GERMANY);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) 
			{
				Log.e("TTS", "This Language is not supported");
				langerror  = true;
			}
			else 
			{
				speakOut();
			}
		}
		else
		{
			Log.e("TTS", "Initilization Failed!");
			initerror = true;
		}
		// Only one of the two flags can be set per call. The message appends that reason line and
		// then an install hint.
		if (langerror || initerror)
		{
			new AlertDialog.Builder(getActivity())
		    .setTitle("Fehler")
		    .setMessage("Die Sprachausgabe konnte nicht gestartet werden." +
		    		(langerror ? "\r\nDie installierte Engine unterstützt kein Deutsch." :"") +
		    		(initerror ? "\r\nEs ist keine Sprachausgabe-Engine installiert." :"")+
		    		"\r\nBitte aus dem PlayStore eine TTS-Engine installieren, die \"Deutsch\" unterstützt."
		    		)
		    .create()
		    .show();

		}

	}

	private void speakOut() {
		// Converts the post HTML to plain text and replaces hyphens with spaces, e.g. "E-Mail" is
		// read as "E Mail". QUEUE_FLUSH drops anything still queued.
		String text = Html.fromHtml(currentPost.getContent()).toString().replace('-', ' ');
		Log.d("TTS", "text: " + text);
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
	/**
	 * Fragment class and arguments for one pager page. getItem creates a new fragment from this
	 * each time a page is needed.
	 */
	static final class TabInfo 
	{
		private final Class<?> clss;
		private final Bundle args;

		TabInfo( Class<?> _class, Bundle _args) 
		{
			clss = _class;
			args = _args;
		}
	}

	public class TabsAdapter extends FragmentStatePagerAdapter 
	{

		private final Context mContext;
		 
		public TabsAdapter( FragmentManager fm, Context context ) 
		{
			super( fm );
			mContext = context;
		}

		@Override
      	public CharSequence getPageTitle(int position) {

			CharSequence res;
            switch (position) {
            case 0:  res = "Info";  break;
            case 1:  res = "Beitrag";break;
            case 2:  res = "Kommentare";break;   
            case 3:  res = "Test";break;
            default: res = super.getPageTitle(position);
            }
            return res;
        }
		@Override
		public Fragment getItem( int position ) {
			// FragmentStatePagerAdapter may destroy and recreate pages, so each page is rebuilt
			// from its class name and arguments.
			TabInfo info = mTabs.get( position );
			return Fragment.instantiate( mContext, info.clss.getName(), info.args );
		}
		@Override
		public int getCount() {
			return mTabs.size();
		}
	}
	
	private class LoadPostAsyncTask extends AsyncTask<Object, Integer, String> 
	{
		View ProgressView = null;
		protected void onPreExecute() 
		{
            super.onPreExecute();
			// Runs on the UI thread before the background work starts, so the fragment's view must
			// already exist.
			ProgressView = getView().findViewById(R.id.progress);
			ProgressView.setVisibility(View.VISIBLE);
			
		}
		
		
        @Override
        protected String doInBackground(Object... params) 
        {
        	try
            {
        		RestClient rt = new RestClient(getActivity());
        		// Header and footer are fetched before the post. A failure in any step skips the
        		// remaining steps and jumps to the catch block.
        		pageHeader = "<div id='app_top'>" + rt.getFullUrl("https://www.newsportal.example/app_data/content_top.html", true) + "</div>";
        		pageFooter = "<div id='app_footer'>" + rt.getFullUrl("https://www.newsportal.example/app_data/content_footer.html", true) + "</div>";        	
        		
    	        // The "post" object of the response is mapped by Jackson into the API model and
    	        // then converted with toJetPack into the app's WPPost.
    	        JSONObject jo = rt.getJSONObject( "?json=get_post&" + params[0], null );    	
    	        ObjectMapper om = new ObjectMapper();    	     
    	        de.belvevik.ObjectsAPI.WPPost res = om.readValue(jo.getJSONObject("post").toString(), de.belvevik.ObjectsAPI.WPPost.class); 	       
    	        currentPost = res.toJetPack();
    	        cm.markAsRead(currentPost.getID());
    	        
    			currentPost.processContent(getActivity());
    			
    			String shortUrl = currentPost.getURL();
    			// With no tracker, no screen view is sent. The screen name is the post URL.
    			Tracker tracker = WpTracking.getTracker();
    			if (tracker  != null)
    			{
    				tracker.setScreenName(shortUrl);
    				tracker.send(new HitBuilders.AppViewBuilder().build());
    			}

            } catch (Exception e) 
            {
            	e.printStackTrace();
            	// A post restored from saved state is kept and only its content is replaced by the
            	// error text. Otherwise a placeholder with empty date and empty author name is
            	// built so the tabs can render.
            	if (currentPost == null) 
            	{
            		currentPost = new WPPost();           	
            		currentPost.setTitle("Fehler");
            		currentPost.setDate("");
            		WPAuthor auth = new WPAuthor();
            		auth.setName("");
            		currentPost.setAuthor(auth);
            	}
            	if (e!=null && e.getMessage() != null)
            	{
            		currentPost.setContent("Fehler: " + e.getMessage());
            	}	
            	else
            	{
            		currentPost.setContent("Fehler: Beitrag konnte nicht geladen werden.");
            	}
            }
        	// wait until the options menu has been created
        	while (mMenu == null) { }
        	return null;
        }
        
        protected void onPostExecute(String result) 
        {
        	super.onPostExecute(result);
        	try
        	{
            	// Checks both this fragment's flag and the AsyncTask's own cancellation. A null
            	// activity means the fragment is detached.
            	if (!cancel && !isCancelled())
            	{
            		if (getActivity()!= null)
            		{
            			 AppCompatActivity activity = (AppCompatActivity) getActivity();
            		       
            			 ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
     
            			    // The tab order here defines the pager positions: 0 info, 1 post, 2
            			    // comments.
            			    mTabs.add( new TabInfo( WPInfoTab.class, null ) );
            				mTabs.add( new TabInfo( WPPostTab.class, null ) );
            				mTabs.add( new TabInfo( WPCommentTab.class, null ) );			
  		
            			    mViewPager = (SmartViewPager ) getView().findViewById( R.id.pager );
            			   

     		                
            				mTabsAdapter = new TabsAdapter(getChildFragmentManager(), getActivity() );
            												
            				// A limit of 3 keeps every page alive, so swiping between tabs does
            				// not rebuild their web views.
            				mViewPager.setOffscreenPageLimit( 3 );
            				mViewPager.setAdapter( mTabsAdapter );

            			    mTitleIndicator = (SlidingTabLayout)getView().findViewById(R.id.titles);
								mTitleIndicator.setDistributeEvenly(true);
								
								// Set custom tab color
								mTitleIndicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

									@Override
									public int getIndicatorColor(int position) {
										return Color.WHITE;
									}
								});
            			    mTitleIndicator.setViewPager(mViewPager);
            				
            			    // In a single-pane host, the action bar's custom view set by the
            			    // activity is assumed to be a TextView, and it receives the loaded
            			    // title.
            			    if (!((PostInfo)getActivity()).isTwoPane())
            			    {
                	           // Now find the Title View that sits inside the ActionBar itself.
                	            TextView titleText = ((TextView)actionBar.getCustomView());
                	            titleText.setText(Html.fromHtml(currentPost.getTitle())); 
                	            titleText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
				        titleText.setTextColor(getActivity().getResources().getColor(android.R.color.primary_text_dark));
                	            titleText.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                	            titleText.setGravity(Gravity.CENTER);
                	            titleText.setMaxLines(2);
                	            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            			    }
            			    
            			    // Opens the comments tab (position 2) when the TAB argument is
            			    // "COMMENTS", and otherwise the post tab (position 1).
            			    if (getIntent().containsKey("de.belvevik.TAB") &&
            			    		getIntent().getString("de.belvevik.TAB").equals("COMMENTS"))
            			    {
            			    	mViewPager.setCurrentItem(2);
            			    }
            			    else
            			    {
            			    	mViewPager.setCurrentItem(1);
            			    }
            			    
            			    mMenu.findItem(R.id.read).setVisible(true);
            			    // The attachment item shows only for a non-null, non-empty attachment
            			    // map.
            			    mMenu.findItem(R.id.attach).setVisible(currentPost.getAttachments() !=null && currentPost.getAttachments().size() > 0);
            			    mMenu.findItem(R.id.share14).setVisible(true);
            		}
            	}
            	// Runs even after cancellation, so the progress view is always hidden once the
            	// task ends normally.
            	ProgressView.setVisibility(View.GONE);
            	task = null;
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
         
        }
        @SuppressLint("NewApi")
		private void buildShareIntent14() 
    	{
           mMenu.findItem(R.id.share14).setVisible(true);
           Intent i = new Intent(android.content.Intent.ACTION_SEND);
           i.setType("text/plain");
           i.putExtra(Intent.EXTRA_SUBJECT, "Interessanter Beitrag auf newsportal.example: " +  currentPost.getTitle());
           i.putExtra(Intent.EXTRA_TEXT, currentPost.getURL());
                      
           ShareActionProvider apShare= (ShareActionProvider)MenuItemCompat.getActionProvider(mMenu.findItem(R.id.share14));
           
           apShare.setShareIntent(i);
           apShare.setShareHistoryFileName(null);
    	   
    }
        
    }
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// Cancelling first keeps a pending onPostExecute from building tabs on a fragment that is
		// being saved. The post is stored as a Serializable for onCreate to restore.
		cancelTask();
		super.onSaveInstanceState(outState);
		outState.putSerializable("de.belvevik.CURRENTPOST", currentPost);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	public void cancelTask()
	{
		// The flag also covers a task whose background work has finished but whose onPostExecute
		// has not yet run.
		cancel=true;
		if (task != null) task.cancel(true);
	}
}
