/*
 * Drives the main list screen under Robolectric. Each test sets preferences first, starts the
 * activity with the launcher intent, and waits until the list fragment holds posts and has no
 * running task; only then does it check dialogs, the action bar, rows, alarms and menu actions.
 * Waiting on both conditions matters because posts arrive from a background task, so asserting
 * earlier would see an empty or half-filled list. Many expectations rest on the site's content: 14
 * posts in all, 10 on the first page, post 114 on top, and ad entries at positions 5 and 11. The
 * list fragment keeps the current action, search and search view in static fields, so they reflect
 * whichever screen loaded last.
 */
package de.belvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belvevik.Objects.WPPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The main screen. */
public class MainScreenTest extends AppRun {

	/**
	 * Package-visible so other tests start the main screen the same way a home-screen launch does.
	 */
	static Intent launcher(Context app) {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WPClientActivity.class);
	}

	/**
	 * Returns only after the first page has arrived and the task is cleared. Tests that need the
	 * activity earlier, or its controller, build it themselves.
	 */
	private WPClientActivity launch() throws InterruptedException {
		final WPClientActivity a = Robolectric.buildActivity(WPClientActivity.class, launcher(app)).setup().get();
		await(() -> a.listFrag.posts.size() > 0 && a.listFrag.currentTask == null);
		return a;
	}

	/**
	 * Fails with an exception if the id is missing or is not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Rows are then reached through findViewHolderForAdapterPosition, which only returns rows that
	 * are currently laid out.
	 */
	private static RecyclerView list(WPClientActivity a) {
		return (RecyclerView) a.findViewById(R.id.pull_to_refresh_listview);
	}

	@Test
	public void firstStartShowsPrivacyNavigationHeaderAndSetsAlarm() throws Exception {
		// With updates on and a time set, the launch schedules a repeating alarm, expected here
		// every 60 * 60 * 1000 = 3,600,000 ms.
		prefs().putBoolean("updatepref", true).putString("updatetimepref", "01:00").commit();
		WPClientActivity a = launch();
		// On this first start, before cookiesread is stored, the privacy dialog is the latest
		// dialog.
		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Datenschutz", shadowOf(privacy).getTitle());
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, a.getSupportActionBar().getNavigationMode());
		assertEquals("Aktuelle Beiträge", a.allNavs.get(0).getTitle());
		assertEquals("Technik", a.allNavs.get(1).getTitle());
		assertEquals(6, a.allNavs.size());
		assertTrue(a.getHeader().contains("Nachrichten aus Technik"));
		assertTrue(a.getFooter().startsWith("<div id='app_footer'>"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(60 * 60 * 1000, alarm.interval);

		// An AlertDialog button click posts its handling to the main looper, so the looper is
		// idled before the preference is read.
		privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("cookiesread", false));
	}

	@Test
	public void bothUpdateSettingsOffCancelTheAlarm() throws Exception {
		// Only cookiesread is set, so neither update preference is on and the launch must leave no
		// alarm scheduled.
		prefs().putBoolean("cookiesread", true).commit();
		launch();
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void noNetworkKeepsSplashAndRetriesOnResume() throws Exception {
		// The current network info is kept so it can be restored after launching with none.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<WPClientActivity> c = Robolectric.buildActivity(WPClientActivity.class, launcher(app)).setup();
		assertEquals("Netzwerkverbindung erforderlich!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Without a network, only the dialog appears; the list fragment and list view are never
		// created.
		assertNull(c.get().listFrag);
		assertNull(c.get().findViewById(R.id.pull_to_refresh_listview));

		shadowOf(cm).setActiveNetworkInfo(connected);
		// Pausing and resuming makes the activity check the network again, and with the connection
		// back it now creates the list fragment.
		c.pause().resume();
		assertNotNull(c.get().listFrag);
	}

	@Test
	public void recentPostsShowCardsAdsCountAndMarkRead() throws Exception {
		WPClientActivity a = launch();
		// The counter reads 10 of 14 although the list holds 12 entries, because the two ads are
		// not counted.
		assertEquals("10 / 14 Beiträge", text(a.getWindow().getDecorView(), R.id.text_view));
		// Loading stores the newest ID under RECENT_POST and marks only that post read in the
		// cache, so the older post 102 stays unread.
		assertEquals(114, PreferenceManager.getDefaultSharedPreferences(app).getInt("RECENT_POST", -1));
		assertFalse(new CacheManager(app).isUnread(114));
		assertTrue(new CacheManager(app).isUnread(102));
		assertTrue(a.listFrag.posts.get(5).isAd());
		assertTrue(a.listFrag.posts.get(11).isAd());
		View row = list(a).findViewHolderForAdapterPosition(0).itemView;
		assertEquals("Wochenrückblick: Die Themen der Woche", text(row, R.id.title));
		assertEquals("Kurz erklärt: Wochenrückblick: Die Themen der Woche.", text(row, R.id.text));
		assertEquals("Jonas Keller", text(row, R.id.author_name));
		assertEquals("6", text(row, R.id.comment_count));
		assertFalse(text(row, R.id.post_time).isEmpty());
		// Default rows stack vertically; the compact preference turns them horizontal.
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row).getOrientation());

		// a row bound again for a bare post, then for the first post again
		final ImageView image = (ImageView) row.findViewById(R.id.image);
		// Waiting for the loader's own drawable first ensures the later placeholder check sees
		// what rebinding set, not a download still in flight.
		await(() -> image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		// A bare post with mostly empty or null fields. Binding it into the same row must hide the
		// text and comment count and put the placeholder picture in the image.
		WPPost bare = new WPPost(1, "kurz", null, null, "", 0);
		bare.setTitle("Kurz");
		bare.setDate("");
		a.listFrag.posts.add(0, bare);
		list(a).getAdapter().onBindViewHolder(list(a).findViewHolderForAdapterPosition(0), 0);
		assertEquals(View.GONE, row.findViewById(R.id.text).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.comment_count).getVisibility());
		assertEquals(R.drawable.picture, shadowOf(image.getDrawable()).getCreatedFromResId());
		a.listFrag.posts.remove(0);
		// Rebinding the same holder with the full post must show again the views the bare post
		// hid, since holders are reused.
		list(a).getAdapter().onBindViewHolder(list(a).findViewHolderForAdapterPosition(0), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.text).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_count).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_image).getVisibility());
	}

	@Test
	public void compactRowsWithoutExcerpt() throws Exception {
		// Compact mode with excerpts off gives horizontal rows without text.
		prefs().putBoolean("compact", true).putBoolean("showexcerpt", false).commit();
		WPClientActivity a = launch();
		View row = list(a).findViewHolderForAdapterPosition(0).itemView;
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row).getOrientation());
		assertEquals(View.GONE, row.findViewById(R.id.text).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// With postcount at 12, scrolling far past the end loads more until all 14 posts plus two
		// ads, 16 entries, are present, the last being post 101.
		prefs().putString("postcount", "12").commit();
		final WPClientActivity a = launch();
		list(a).scrollBy(0, 100000);
		await(() -> a.listFrag.posts.size() == 16 && a.listFrag.currentTask == null);
		assertEquals("14 / 14 Beiträge", text(a.getWindow().getDecorView(), R.id.text_view));
		assertEquals(101, a.listFrag.posts.get(15).getID());
	}

	@Test
	public void categoryFromTheNavigationList() throws Exception {
		final WPClientActivity a = launch();
		// Entry 1 is Technik. Idling runs the navigation listener so its loading toast is shown.
		a.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Kategorie Technik wird geladen...", ShadowToast.getTextOfLatestToast());
		// Seven entries: the six category posts plus one ad.
		await(() -> a.listFrag.currentTask == null && a.listFrag.posts.size() == 7);
		assertEquals("6 / 6 Beiträge", text(a.getWindow().getDecorView(), R.id.text_view));
		assertEquals("get_category_posts", WPPostListFragment.currentAction);
	}

	@Test
	public void tagLinkShowsTitleAndUpArrowAndHomeFinishes() throws Exception {
		// A tag intent shaped like one from link routing. The lower-case title extra is shown
		// capitalised and quoted in the bar.
		Intent tag = new Intent(app, WPClientActivity.class).putExtra("de.belvevik.ACTION", "get_tag_posts")
				.putExtra("de.belvevik.SLUG", "akku").putExtra("de.belvevik.TITLE", "akku");
		final WPClientActivity a = Robolectric.buildActivity(WPClientActivity.class, tag).setup().get();
		await(() -> a.listFrag.currentTask == null && a.listFrag.posts.size() == 3);
		assertEquals("Tag \"Akku\"", a.getSupportActionBar().getTitle().toString());
		// A tag list shows the up arrow, and home then finishes the activity instead of going back
		// to recent posts.
		assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchShowsResultsAndTitle() throws Exception {
		// The controller is kept because returning from preferences recreates the activity, and
		// only the controller gives the new instance.
		ActivityController<WPClientActivity> controller = Robolectric.buildActivity(WPClientActivity.class, launcher(app)).setup();
		final WPClientActivity a = controller.get();
		await(() -> a.listFrag.posts.size() > 0 && a.listFrag.currentTask == null);
		// Submitting through the fragment's static search view starts a search, and the stored
		// query has spaces as +, giving kamera+im.
		WPPostListFragment.mSearchView.setQuery("kamera im", true);
		await(() -> a.listFrag.currentTask == null && a.listFrag.posts.size() == 1);
		assertEquals("Suche \"kamera im\"", a.getSupportActionBar().getTitle().toString());
		assertEquals("get_search_results", WPPostListFragment.currentAction);
		assertEquals("kamera+im", WPPostListFragment.currentSearch);
		assertEquals("Kamera im Nachtmodus", a.listFrag.posts.get(0).getTitle());

		// Returning OK from preferences recreates the activity. The wait checks both that the
		// controller holds a new instance and that its load has finished.
		shadowOf(a).clickMenuItem(R.id.pref);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		await(() -> controller.get() != a && controller.get().listFrag.currentTask == null);
		// After recreation, search is reached through the new fragment's options menu and must
		// work there too.
		final WPClientActivity b = controller.get();
		((SearchView) b.listFrag.mOptionsMenu.findItem(R.id.itsearchnew).getActionView()).setQuery("akku", true);
		await(() -> b.listFrag.currentTask == null && b.listFrag.posts.size() == 2);
		assertEquals("Suche \"akku\"", b.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void refreshReloadsOnlyWhenTheNewestPostDiffers() throws Exception {
		final WPClientActivity a = launch();
		// The list is unchanged, so refresh finds the same newest post and only shows a toast.
		shadowOf(a).clickMenuItem(R.id.refresh);
		await(() -> "keine neuen Beiträge gefunden...".equals(ShadowToast.getTextOfLatestToast()));

		// Removing the top entry makes the newest shown post differ from the site's. Refresh then
		// reloads the first page of 12 entries, with 114 back on top.
		a.listFrag.posts.remove(0);
		shadowOf(a).clickMenuItem(R.id.refresh);
		await(() -> a.listFrag.currentTask == null && a.listFrag.posts.get(0).getID() == 114 && a.listFrag.posts.size() == 12);
	}

	@Test
	public void menuEntriesStartTheirScreens() throws Exception {
		WPClientActivity a = launch();
		// Preferences are started for a result, which is what lets a saved change recreate the
		// screen.
		shadowOf(a).clickMenuItem(R.id.pref);
		assertEquals("de.belvevik.Preferences", shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The tip entry offers a chooser for an e-mail intent of type message/rfc822.
		shadowOf(a).clickMenuItem(R.id.sendtip);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(a).clickMenuItem(R.id.imprint);
		assertEquals("wpclient://www.blog.example/impressum", shadowOf(a).getNextStartedActivity().getDataString());
		// The social entry starts a plain https link for another app.
		shadowOf(a).clickMenuItem(R.id.socig);
		assertEquals("https://instagram.com/exampleblog/", shadowOf(a).getNextStartedActivity().getDataString());
		// Close starts an intent flagged with the EXIT extra rather than only finishing.
		shadowOf(a).clickMenuItem(R.id.close);
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("EXIT", false));
	}

	@Test
	public void homeGoesBackToRecentPosts() throws Exception {
		final WPClientActivity a = launch();
		// Home after a search restores recent posts and switches the bar back to list navigation.
		WPPostListFragment.mSearchView.setQuery("akku", true);
		await(() -> a.listFrag.currentTask == null && a.listFrag.posts.size() == 2);
		shadowOf(a).clickMenuItem(android.R.id.home);
		await(() -> a.listFrag.currentTask == null && a.listFrag.posts.size() == 12);
		assertEquals("get_recent_posts", WPPostListFragment.currentAction);
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, a.getSupportActionBar().getNavigationMode());
	}

	@Test
	public void twoPanesOpenTheTappedPostBesideTheList() throws Exception {
		// Setting tabletmode to ON gives two panes even on a normal screen.
		prefs().putString("tabletmode", "ON").commit();
		final WPClientActivity a = launch();
		assertTrue(a.isTwoPane());
		// Tapping row 1 opens that post beside the list. No activity is started, the start page is
		// hidden, and the pager opens on item 1.
		list(a).findViewHolderForAdapterPosition(1).itemView.performClick();
		await(() -> a.getCurrentPost() != null && a.curFrag.mViewPager != null);
		assertEquals("e-reader-mit-farbdisplay", a.getCurrentPost().getSlug());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.startPage).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(1, a.curFrag.mViewPager.getCurrentItem());

		// The comment icon of row 0 opens that post on pager item 2. The article tab must not be
		// attached to the activity's own fragment manager, only inside the post pane.
		list(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_image).performClick();
		await(() -> a.getCurrentPost() != null && a.getCurrentPost().getSlug().equals(a.listFrag.posts.get(0).getSlug()) && a.curFrag.mViewPager != null);
		assertEquals(2, a.curFrag.mViewPager.getCurrentItem());
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
			assertFalse(f instanceof WPPostTab);

		// Opening preferences drops the post pane and shows the start page again.
		shadowOf(a).clickMenuItem(R.id.pref);
		assertNull(a.curFrag);
		assertEquals(View.VISIBLE, a.findViewById(R.id.startPage).getVisibility());
	}

	/**
	 * Without a tabletmode preference, the large screen qualifier alone turns on two panes.
	 */
	@Test
	@Config(qualifiers = "large")
	public void autoModeUsesTwoPanesOnALargeScreen() throws Exception {
		assertTrue(launch().isTwoPane());
	}

	@Test
	public void loadFailureAsksToCloseAndNeinHidesProgress() throws Exception {
		// With the site stopped the first load fails, and the error dialog appears asynchronously,
		// so the wait polls for it and its message.
		site.stop();
		WPClientActivity a = Robolectric.buildActivity(WPClientActivity.class, launcher(app)).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Fehler beim laden der Daten."));
		// The negative answer keeps the app open, and the progress view is then hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
	}
}
