/*
 * Shows the bundled apache.html asset in a full-screen WebView with JavaScript enabled, using the
 * app theme that WPHelper applies before super.onCreate. The action bar's up arrow closes the
 * activity, and any other menu item is passed to the superclass.
 */
package de.belvevik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import de.belvevik.Objects.WPHelper;

public class ShowAbout extends AppCompatActivity {

	WebView content;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		WPHelper.getAndSetTheme(this);
		super.onCreate(savedInstanceState);
		WebView content = new WebView(this);
		content.getSettings().setJavaScriptEnabled(true);
		content.loadUrl("file:///android_asset/apache.html");
		
		setContentView(content);
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    if (item.getItemId() == android.R.id.home) {
	      finish();
	      handled = true;
	    }
	    if (!handled) {
	        handled = super.onOptionsItemSelected(item);
	      }
	      return handled;
	}
}
