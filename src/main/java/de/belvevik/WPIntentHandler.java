/*
 * Handles viewed links by mapping the path to a list action (tag, category or topic, author,
 * recent posts) or a single-post action. It forwards that action with slug and title extras to
 * WPClientActivity or WPPostPageActivity. Paths under /go/ or /partner/, and paths Helper.isPage
 * accepts, are first offered as http links to other apps through a chooser that leaves this app
 * out. The handler finishes once onActivityResult is called.
 */
package de.belvevik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;

import de.belvevik.Objects.Helper;

import java.util.ArrayList;
import java.util.List;

public class WPIntentHandler extends Activity {
    private boolean mTwoPane = true; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get Intent which invoked this Activity
		Intent intent = getIntent();

		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
            Intent sendIntent = new Intent();
            boolean singlepost = false;
		    Uri uri = intent.getData(); 
		    String path=uri.getPath();
		    // One trailing slash is dropped, so "/tag/foo/" later yields the slug "foo".
		    if(path.endsWith("/"))path=path.substring(0,path.length()-1);
			if (path.length() > 0 && (path.startsWith("/go/")||path.startsWith("/partner/")||Helper.isPage(this,path.substring(1)))) {
				sendIntent.setAction(Intent.ACTION_VIEW);
				// The address is switched to http so other apps can resolve it; entries from this
				// app's own package are filtered out below.
				Uri newUri=uri.buildUpon().scheme("http").build();
				sendIntent.setData(newUri);
				
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sendIntent, 0);
				// When no other app's activity resolves the http URL, handling falls through to the
				// in-app routing below.
				if (!resInfo.isEmpty()){
				    for (ResolveInfo resolveInfo : resInfo) {
				        String packageName = resolveInfo.activityInfo.packageName;
				        if (!packageName.equals("de.belvevik"))
				        {
				            Intent targetedShareIntent = new Intent(Intent.ACTION_VIEW);
				            targetedShareIntent.setData(newUri);
				            targetedShareIntent.setPackage(packageName);
				            targetedShareIntents.add(targetedShareIntent);
				        }
				    }
				    if (!targetedShareIntents.isEmpty()) {
				    // The first target becomes the chooser's main intent and the rest become
				    // initial intents, so each other app is listed once.
				    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Bitte eine andere App w\u00e4hlen:");
				    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
				    startActivity(chooserIntent);
				    finish();
				    return;
				    }
				}

			}
		    // The slug is the last path segment: "/category/news" gives "news", and an empty path
		    // gives "".
		    String slug=path.substring(path.lastIndexOf("/")+1);
		    if(slug.endsWith("/"))slug=slug.substring(0,slug.length()-1);
		    String currentAction="";
		    if(path.startsWith("/tag/"))
		    	currentAction="get_tag_posts";
		    else if(path.startsWith("/category/")||path.startsWith("/thema/"))
		    	currentAction="get_category_posts";
		    else if(path.startsWith("/author/"))
		    	currentAction="get_author_posts";
		    else if(uri.toString().contains("?p=")){
		    	singlepost=true;
		    	currentAction="get_post";
		    	String uriid=uri.toString();
		    	uriid=uriid.substring(uriid.indexOf("?p=")+3);
		    	slug="id="+uriid;
		    }
		    else if(path.equals("")&&slug.equals(""))
		    	currentAction="get_recent_posts";
		    else {
		    	singlepost=true;
		    	currentAction="get_post";
		    }
		    	
		    if (!singlepost) {
				sendIntent.putExtra("de.belvevik.TITLE", slug);
				sendIntent.setClassName("de.belvevik", "de.belvevik.WPClientActivity");
			} else {
				// "AUTO" inflates a test layout and uses two panes if the layout chosen for this
				// device contains twoPaneView. "ON" forces two panes, and any other value forces
				// one.
				String tabletmode=PreferenceManager.getDefaultSharedPreferences(this).getString("tabletmode","AUTO");
				if( tabletmode.equals("AUTO")){
					View test=getLayoutInflater().inflate(R.layout.test, null);
					mTwoPane=test.findViewById(R.id.twoPaneView)!=null;
				}
				else if(tabletmode.equals("ON")){
					mTwoPane=true;
				}
				else mTwoPane=false;
		        // In two-pane mode the post goes to the list activity with an empty title; in
		        // single-pane mode it goes to the post page with a loading title. Either way the
		        // optional TAB extra is passed through.
		        if(mTwoPane){
					sendIntent.putExtra("de.belvevik.TITLE","");
					sendIntent.setClassName("de.belvevik", "de.belvevik.WPClientActivity");
					if (intent.hasExtra("de.belvevik.TAB"))
						sendIntent.putExtra("de.belvevik.TAB", intent.getStringExtra("de.belvevik.TAB"));
		        }
		        else{
					sendIntent.putExtra("de.belvevik.TITLE","Post wird geladen");
					sendIntent.setClassName("de.belvevik", "de.belvevik.WPPostPageActivity");
					if (intent.hasExtra("de.belvevik.TAB"))
						sendIntent.putExtra("de.belvevik.TAB", intent.getStringExtra("de.belvevik.TAB"));
		        }
			}
		    sendIntent.putExtra("de.belvevik.ACTION", currentAction);
		    sendIntent.putExtra("de.belvevik.SLUG", slug);
		    if(!sendIntent.hasExtra("de.belvevik.TITLE"))
		    	sendIntent.putExtra("de.belvevik.TITLE", slug);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(sendIntent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();

	}  
}
