/*
 * Drives each secondary screen with Robolectric and checks what a user would get from it: the
 * preference keys and the link to the about page, the asset the about page loads, the mail intent
 * built from shared text, the screen saver's flipper, and the data handed to DashClock. The screen
 * saver and DashClock tests first seed the widget table through fillWidgetPosts, because both read
 * their posts from it. The DashClock helper binds the extension through its AIDL interface with a
 * host that only stores the last published ExtensionData. It then waits for that field instead of
 * reading it straight after onUpdate, so the test does not depend on publishing finishing inside
 * that call. The app, prefs() and await() used throughout come from AppRun.
 */
package de.belvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterViewFlipper;
import android.widget.ImageButton;

import com.android.internal.policy.PhoneWindow;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import de.belvevik.DB.WidgetDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Settings, about, tips, the screen saver and the DashClock extension. */
public class ScreensTest extends AppRun {

	@Test
	public void settingsHoldEverySettingAndReturningRecreatesTheMainScreen() throws Exception {
		// PreferenceActivity is deprecated, and putting the annotation on this local declaration
		// keeps the warning off just this line.
		@SuppressWarnings("deprecation")
		android.preference.PreferenceActivity settings = Robolectric.buildActivity(Preferences.class).setup().get();
		String[] keys = { "theme", "tabletmode", "postcount", "showexcerpt", "compact", "textsize", "updatepref",
				"updatewidgetpref", "updatetimepref", "notistyle", "widgettheme", "widget_trans", "widgetshorten",
				"dimscreen", "timeout", "dashalwaysshow", "dashshowsummary", "dashshowtitle", "server" };
		// The key is passed as the assertion message, so a key renamed or dropped from the
		// preference XML fails under its own name.
		for (String key : keys)
			assertNotNull(key, settings.findPreference(key));
		// Relies on order: the sixth top-level entry must be a group whose second entry opens
		// ShowAbout, so reordering the preference XML breaks this index.
		Preference about = settings.getPreferenceScreen().getPreference(5);
		assertEquals("de.belvevik.ShowAbout", ((android.preference.PreferenceGroup) about).getPreference(1).getIntent().getComponent().getClassName());

		ActivityController<WPClientActivity> main = Robolectric.buildActivity(WPClientActivity.class, MainScreenTest.launcher(app)).setup();
		shadowOf(main.get()).clickMenuItem(R.id.pref);
		// Settings is started for a result, so the test takes that intent and answers it with
		// RESULT_OK as the settings screen would.
		Intent opened = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		WPClientActivity before = main.get();
		shadowOf(before).receiveResult(opened, Activity.RESULT_OK, null);
		// Runs anything the result handler posted, such as a recreate, before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Any of three signs counts as recreation: the old instance finishing, it being destroyed,
		// or the controller now holding a new instance.
		assertTrue(before.isFinishing() || before.isDestroyed() || main.get() != before);
	}

	@Test
	public void aboutShowsTheLicencePageAndHomeCloses() throws Exception {
		ShowAbout about = Robolectric.buildActivity(ShowAbout.class).setup().get();
		WebView page = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		// The shadow WebView only records the URL, so the next line opens the asset itself to
		// prove the page ships with the app.
		assertEquals("file:///android_asset/apache.html", shadowOf(page).getLastLoadedUrl());
		assertNotNull(app.getAssets().open("apache.html"));
		// The up arrow must be on, because the home item, android.R.id.home, is the only way out
		// being tested.
		assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}

	@Test
	public void sharedTextBecomesAMailToTheTipAddress() {
		Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Ein Tipp");
		// Only create() runs, so the chooser and the finish checked below must both happen in
		// onCreate.
		TippSender sender = Robolectric.buildActivity(TippSender.class, shared).create().get();
		Intent chooser = shadowOf(sender).getNextStartedActivity();
		// The started intent is a chooser, and the actual mail intent travels inside it under
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tipp@newsblog.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Ein Tipp", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(sender.isFinishing());
	}

	private static void fillWidgetPosts() {
		// Static, so it has no access to the instance field app and takes the application from
		// RuntimeEnvironment.
		WidgetDB db = new WidgetDB(org.robolectric.RuntimeEnvironment.getApplication());
		// The DashClock test reads back this row's title, slug and excerpt and marks 114 read, so
		// changing these fields means changing those assertions too.
		db.setPostToDB(new String[] { "0", "114", "Erster", "wochenrueckblick", "14.12.2026 11:31", "Auszug eins", "6" });
		db.setPostToDB(new String[] { "1", "113", "Zweiter", "e-reader-mit-farbdisplay", "13.12.2026 10:24", "Auszug zwei", "0" });
	}

	@Test
	public void screenSaverFlipsThroughTheWidgetPosts() throws Exception {
		fillWidgetPosts();
		WPDayDream dream = Robolectric.buildService(WPDayDream.class).create().get();
		// what the system does when it shows a dream: give it a window on the screen
		WindowManager wm = (WindowManager) dream.getSystemService(Context.WINDOW_SERVICE);
		// Building the service does not attach a window, so the test makes a PhoneWindow, puts it
		// into the private mWindow field and adds its decor view to the window manager before the
		// attach and start callbacks.
		PhoneWindow window = new PhoneWindow(dream);
		window.setWindowManager(wm, null, "dream");
		ReflectionHelpers.setField(dream, "mWindow", window);
		wm.addView(window.getDecorView(), window.getAttributes());
		dream.onAttachedToWindow();
		dream.onDreamingStarted();
		AdapterViewFlipper flipper = (AdapterViewFlipper) dream.findViewById(R.id.adapterViewFlipper1);
		// Two seeded rows give an adapter count of 2.
		assertEquals(2, flipper.getAdapter().getCount());
		// The interval of 10000 ms is read from the private field.
		assertEquals(10000, ReflectionHelpers.<Integer>getField(flipper, "mFlipInterval").intValue());
		assertTrue(flipper.isFlipping());
		dream.onConfigurationChanged(app.getResources().getConfiguration());
		// The flipper is looked up again because the configuration change may have rebuilt the
		// layout.
		flipper = (AdapterViewFlipper) dream.findViewById(R.id.adapterViewFlipper1);
		assertTrue(flipper.isFlipping());

		dream.findViewById(R.id.imageButton1).performClick();
		assertFalse(flipper.isFlipping());
		// While paused, the button shows the play icon.
		assertEquals(R.drawable.ic_action_play_dark, shadowOf(((ImageButton) dream.findViewById(R.id.imageButton1)).getDrawable()).getCreatedFromResId());
		dream.findViewById(R.id.imageButton1).performClick();
		assertTrue(flipper.isFlipping());

		// Stepping by hand moves to child 1 and also stops the automatic flipping.
		dream.findViewById(R.id.dreamnext).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertFalse(flipper.isFlipping());
		dream.findViewById(R.id.dreamprev).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		dream.findViewById(R.id.dreamClicker).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertTrue(open.getDataString().startsWith("wpclient://"));
		assertTrue(open.getDataString().endsWith("/e-reader-mit-farbdisplay"));
	}

	/**
	 * The last data the extension published; it is reset before each update so that await waits
	 * for a fresh one.
	 */
	private ExtensionData published;

	private void updateDashClock() throws Exception {
		published = null;
		WPDashClockExtension extension = Robolectric.buildService(WPDashClockExtension.class).create().get();
		IExtension binder = IExtension.Stub.asInterface(extension.onBind(new Intent("com.google.android.apps.dashclock.Extension")));
		// Only publishUpdate is recorded; the host ignores the other three callbacks.
		binder.onInitialize(new IExtensionHost.Stub() {
			public void publishUpdate(ExtensionData data) {
				published = data;
			}

			public void addWatchContentUris(String[] uris) {
			}

			public void setUpdateWhenScreenOn(boolean on) {
			}

			public void removeAllWatchContentUris() {
			}
		}, false);
		binder.onUpdate(0);
		await(() -> published != null);
	}

	@Test
	public void dashClockShowsTheNewestPostWhileUnread() throws Exception {
		fillWidgetPosts();
		updateDashClock();
		// With default preferences the status is the fixed "Neuer Beitrag", the expanded title is
		// the newest post's title and there is no body.
		assertTrue(published.visible());
		assertEquals("Neuer Beitrag", published.status());
		assertEquals("Erster", published.expandedTitle());
		assertNull(published.expandedBody());
		assertTrue(published.clickIntent().getDataString().endsWith("/wochenrueckblick"));

		// With title and summary switched on, the status becomes the title and the body becomes
		// the excerpt.
		prefs().putBoolean("dashshowtitle", true).putBoolean("dashshowsummary", true).commit();
		updateDashClock();
		assertEquals("Erster", published.status());
		assertEquals("Auszug eins", published.expandedBody());

		// After the newest post, 114, is marked read, the extension hides itself unless
		// dashalwaysshow is set.
		new CacheManager(app).markAsRead(114);
		updateDashClock();
		assertFalse(published.visible());
		prefs().putBoolean("dashalwaysshow", true).commit();
		updateDashClock();
		assertTrue(published.visible());
	}
}
