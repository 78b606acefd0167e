/*
 * A screen saver showing every row from getAllPosts as a slideshow of title, excerpt and comment
 * count, flipping every "timeout" seconds. setup() builds the layout and wires the controls; it
 * runs on attach and again after each configuration change. onDreamingStarted and
 * onDreamingStopped start and stop automatic flipping. Play/pause toggles flipping, and next and
 * previous stop it and step one slide with faster fades. One image closes the dream, while tapping
 * the slide opens that post in the app and ends the dream.
 */
package de.belvevik;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageButton;

import de.belvevik.DB.WidgetDB;

@TargetApi(17)
public class WPDayDream extends DreamService {
	private WidgetDB db = null;
	/**
	 * Tells onConfigurationChanged whether the rebuilt flipper should resume flipping.
	 */
	private boolean isDreaming = false;
	int currentPost = 0;
	int timeout=10;
	boolean dimscreen=true;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		db = new WidgetDB(this);
		setup();
	}
	private void setup() {
		setInteractive(true);
		dimscreen=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dimscreen",true);
		// The timeout is stored as a string of seconds; the flip interval below is that value
		// times 1000, so the default "10" gives 10000 ms.
		timeout=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("timeout", "10"));
		// With dimming on, which is the default, the screen is not kept bright.
		setScreenBright(!dimscreen);
		setContentView(R.layout.dream);
		final AdapterViewFlipper flp = (AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1);
		flp.setFlipInterval(timeout*1000);
		// The three column names map in order onto the three views of each slide;
		// SimpleCursorAdapter also needs an _id column in the cursor.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.dreamitem, db.getAllPosts(), new String[] { "title_plain",
						"excerpt", "comment_count" }, new int[] {
						R.id.dreamTitle, R.id.dreamText,R.id.dreamComments }, 0);
		flp.setAdapter(adapter);
		flp.setInAnimation(this, android.R.animator.fade_in);

		flp.setOutAnimation(this, android.R.animator.fade_out);
		// The durations can only be changed after the animations are set; automatic flips fade
		// over 2 seconds.
		flp.getOutAnimation().setDuration(2000);
		flp.getInAnimation().setDuration(2000);
		findViewById(R.id.imageButton1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final AdapterViewFlipper flp = (AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1);
						boolean isFlipping = flp.isFlipping();
						if (isFlipping) {
							flp.stopFlipping();
							((ImageButton) findViewById(R.id.imageButton1)).setImageResource(R.drawable.ic_action_play_dark);
						}
						else{
							// Durations go back to 2 seconds because next and previous shorten
							// them to 500 ms.
							flp.getOutAnimation().setDuration(2000);
							flp.getInAnimation().setDuration(2000);
							flp.startFlipping();
							((ImageButton) findViewById(R.id.imageButton1)).setImageResource(R.drawable.ic_action_pause_dark);
						}
					}
				});
		findViewById(R.id.dreamnext).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final AdapterViewFlipper flp = (AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1);
						// Manual steps use 500 ms fades and stop automatic flipping, and the
						// button shows the play icon so the next press resumes.
						flp.getOutAnimation().setDuration(500);
						flp.getInAnimation().setDuration(500);
						flp.stopFlipping();
						((ImageButton) findViewById(R.id.imageButton1)).setImageResource(R.drawable.ic_action_play_dark);
						flp.showNext();

					}
				});
		findViewById(R.id.dreamprev).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final AdapterViewFlipper flp = (AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1);
						flp.getOutAnimation().setDuration(500);
						flp.getInAnimation().setDuration(500);
						flp.stopFlipping();
						((ImageButton) findViewById(R.id.imageButton1)).setImageResource(R.drawable.ic_action_play_dark);
						flp.showPrevious();
					}
				});
		findViewById(R.id.imageView1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		findViewById(R.id.dreamClicker).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openPost();
					}
				});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding also rereads both preferences and reruns the database query.
		setup();
		// the new flipper keeps the slideshow going
		if (isDreaming)
			((AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1)).startFlipping();
		
	}
	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		isDreaming = true;
		AdapterViewFlipper flp = (AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1);
		flp.startFlipping();
	}

	@Override
	public void onDreamingStopped() {
		super.onDreamingStopped();
		isDreaming = false;
		AdapterViewFlipper flp = (AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1);
		flp.stopFlipping();
	}

	private void openPost() {
		SQLiteCursor x = (SQLiteCursor) ((AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1)).getItemAtPosition(((AdapterViewFlipper) findViewById(R.id.adapterViewFlipper1)).getDisplayedChild());
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("wpclient://www.mobiflip.de/"+x.getString(x.getColumnIndex("slug"))));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
}
