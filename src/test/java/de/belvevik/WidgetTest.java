/*
 * Creates home-screen widgets through Robolectric's AppWidgetManager shadow, runs the update
 * services with the same actions and extras the widget buttons send, and reads the widget's text
 * views back. press() starts a service once with an action, the widget id array and the "small"
 * flag. update() sends UPDATE and then waits until the "Aktualisierung läuft..." placeholder in
 * the posted field is replaced, because the refresh is not done when startCommand returns. Posts
 * come from the test site held by AppRun, which one test stops to force a failure. The position in
 * the list is kept in the default preferences under WIDGET_CURRENT_POST, and under
 * WIDGET_CURRENT_POST_SMALL for the small widget.
 */
package de.belvevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import de.belvevik.DB.WidgetDB;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The two home-screen widgets, their update service and their buttons. */
public class WidgetTest extends AppRun {

	private AppWidgetManager widgets() {
		return AppWidgetManager.getInstance(app);
	}

	private String text(int widget, int id) {
		// Reads the view the shadow built from the widget's last RemoteViews, so it sees only what
		// a service has pushed.
		return ((TextView) shadowOf(widgets()).getViewFor(widget).findViewById(id)).getText().toString();
	}

	/** Runs the service as the widget's buttons start it: action and the widget ids. */
	private void press(Class<? extends Service> service, String action, int widget, boolean small) {
		Intent it = new Intent(app, service).setAction(action).putExtra("small", small)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widget });
		// Flags 0 and start id 1, as for one plain start; each call builds a new service instance.
		Robolectric.buildService(service, it).create().startCommand(0, 1);
	}

	private void update(final Class<? extends Service> service, final int widget, final boolean small) throws InterruptedException {
		press(service, "UPDATE", widget, small);
		await(() -> !text(widget, R.id.widgetposted).equals("Aktualisierung läuft..."));
	}

	@Test
	public void largeWidgetUpdatesBrowsesAndOpensPosts() throws Exception {
		// Creating the widget makes the provider ask for an UPDATE, which is recorded here as a
		// started service and not run.
		int widget = shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.widgetlayout);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("de.belvevik.WidgetUpdateService", started.getComponent().getClassName());
		assertEquals("UPDATE", started.getAction());

		update(WidgetUpdateService.class, widget, false);
		// The site returns ten posts per request by default, and all ten are stored.
		assertEquals(10, new WidgetDB(app).getAllPosts().getCount());
		assertEquals("Wochenrückblick: Die Themen der Woche", text(widget, R.id.widgettvtitle));
		assertEquals("Kurz erklärt: Wochenrückblick: Die Themen der Woche.", text(widget, R.id.widgettvtext).trim());
		// The footer must match the time the service stored under WIDGET_UPDATE.
		assertEquals("Update: " + PreferenceManager.getDefaultSharedPreferences(app).getString("WIDGET_UPDATE", ""), text(widget, R.id.widgetposted));

		press(WidgetUpdateService.class, "LEFT", widget, false);
		// LEFT on the first post keeps the index at 0 instead of going below it or wrapping.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("WIDGET_CURRENT_POST", -1));
		press(WidgetUpdateService.class, "RIGHT", widget, false);
		assertEquals("E-Reader mit Farbdisplay", text(widget, R.id.widgettvtitle));

		press(WidgetUpdateService.class, "STARTINTENT", widget, false);
		assertEquals("wpclient://www.newsportal.example/e-reader-mit-farbdisplay", shadowOf(app).getNextStartedActivity().getDataString());
		press(WidgetUpdateService.class, "STARTCOMM", widget, false);
		assertEquals("COMMENTS", shadowOf(app).getNextStartedActivity().getStringExtra("de.belvevik.TAB"));

		shadowOf(widgets()).getViewFor(widget).findViewById(R.id.imgviewmobi).performClick();
		assertEquals("de.belvevik.WPClientActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The CALL_UPDATE broadcast must make the provider restart the service for its existing
		// widget ids; idling the main looper delivers the broadcast.
		app.sendBroadcast(new Intent(WidgetProvider.CALL_UPDATE).setClass(app, WidgetProvider.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(widget, shadowOf(app).getNextStartedService().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);

		// a second widget's buttons carry its own id
		int second = shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.widgetlayout);
		shadowOf(widgets()).getViewFor(second).findViewById(R.id.widgetbtnright).performClick();
		// Creating the second widget queues its own UPDATE first, so started services are skipped
		// until the RIGHT one turns up.
		Intent right;
		do
			right = shadowOf(app).getNextStartedService();
		while (!right.getAction().equals("RIGHT"));
		assertEquals(second, right.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
	}

	@Test
	public void updateFetchesOnlyWhenTheServerHasANewerPost() throws Exception {
		int widget = shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.widgetlayout);
		update(WidgetUpdateService.class, widget, false);
		WidgetDB db = new WidgetDB(app);
		// The stored newest id 114 matches the server's newest post, so the update fetches nothing
		// and the old title stays.
		db.setPostToDB(new String[] { "0", "114", "Alter Titel", "wochenrueckblick", "14.12.2026 17:31", "", "0" });
		update(WidgetUpdateService.class, widget, false);
		assertEquals("Alter Titel", text(widget, R.id.widgettvtitle));

		// With the stored id at 113, the server's 114 is newer, so the update refetches and the
		// real title returns.
		db.setPostToDB(new String[] { "0", "113", "Alter Titel", "wochenrueckblick", "14.12.2026 17:31", "", "0" });
		update(WidgetUpdateService.class, widget, false);
		assertEquals("Wochenrückblick: Die Themen der Woche", text(widget, R.id.widgettvtitle));
	}

	@Test
	public void updateWithoutConnectionOrServerSaysSo() throws Exception {
		final int widget = shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.widgetlayout);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		// Without a network the message appears at once, so no await is needed; the saved network
		// info is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		press(WidgetUpdateService.class, "UPDATE", widget, false);
		assertEquals("Es steht keine Internetverbindung zur Verfügung!", text(widget, R.id.widgettvtitle));

		shadowOf(cm).setActiveNetworkInfo(connected);
		// With the site stopped the request fails, and the error text appears later, hence the
		// await.
		site.stop();
		press(WidgetUpdateService.class, "UPDATE", widget, false);
		await(() -> text(widget, R.id.widgettvtitle).equals("Fehler beim Update!"));
	}

	@Test
	public void smallWidgetShowsAndBrowsesTheSamePosts() throws Exception {
		int widget = shadowOf(widgets()).createWidget(WidgetProviderSmall.class, R.layout.widgetlayoutsmall);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("de.belvevik.WidgetUpdateServiceSmall", started.getComponent().getClassName());
		// The small provider marks its service start with small=true.
		assertEquals(true, started.getBooleanExtra("small", false));
		update(WidgetUpdateServiceSmall.class, widget, true);
		assertEquals("Wochenrückblick: Die Themen der Woche", text(widget, R.id.widgettvtitle));
		// The small layout hides the excerpt.
		assertEquals(View.GONE, shadowOf(widgets()).getViewFor(widget).findViewById(R.id.widgettvtext).getVisibility());
		// Twelve presses over ten posts end at index 9: the index stops at the last post, whereas
		// wrapping would give 12 mod 10 = 2.
		for (int i = 0; i < 12; i++)
			press(WidgetUpdateServiceSmall.class, "RIGHT", widget, true);
		assertEquals(9, PreferenceManager.getDefaultSharedPreferences(app).getInt("WIDGET_CURRENT_POST_SMALL", -1));
		assertEquals("Tarife im Vergleich", text(widget, R.id.widgettvtitle));
		press(WidgetUpdateServiceSmall.class, "STARTINTENT", widget, true);
		assertEquals("wpclient://www.newsblog.example/tarife-im-vergleich", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void shortenCutsLongTextsAtAWordWithAMark() throws Exception {
		prefs().putBoolean("widgetshorten", true).commit();
		int widget = shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.widgetlayout);
		// No update runs in this test, so this seeded row is what the widget shows.
		new WidgetDB(app).setPostToDB(new String[] { "0", "114", "Ein sehr langer Titel, der weit mehr als siebzig Zeichen hat und darum gekürzt wird",
				"wochenrueckblick", "14.12.2026 17:31", "Kurz.", "0" });
		// These presses only move the index and redraw from the database, ending back on the
		// seeded row.
		press(WidgetUpdateService.class, "LEFT", widget, false);
		press(WidgetUpdateService.class, "RIGHT", widget, false);
		press(WidgetUpdateService.class, "LEFT", widget, false);
		// The title is cut after "und", 64 characters, at a word boundary, and " [...]" is added;
		// the short excerpt is left as it is.
		assertEquals("Ein sehr langer Titel, der weit mehr als siebzig Zeichen hat und [...]", text(widget, R.id.widgettvtitle));
		assertEquals("Kurz.", text(widget, R.id.widgettvtext));
	}
}
