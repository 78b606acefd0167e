package de.belvevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

/** wpclient:// links, routed by WPIntentHandler. */
public class LinksTest extends AppRun {

	/**
	 * Sets up the routing activity so its lifecycle runs, then returns the intent it started, or
	 * null if it started none.
	 */
	private Intent route(String link) {
		WPIntentHandler handler = Robolectric.buildActivity(WPIntentHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		return shadowOf(handler).getNextStartedActivity();
	}

	/**
	 * The class name is built by prefixing the app package. The slug is compared exactly, so the
	 * home page must carry an empty string, not a null extra.
	 */
	private static void assertRoute(Intent it, String activity, String action, String slug) {
		assertEquals("de.belvevik." + activity, it.getComponent().getClassName());
		assertEquals(action, it.getStringExtra("de.belvevik.ACTION"));
		assertEquals(slug, it.getStringExtra("de.belvevik.SLUG"));
	}

	@Test
	public void postLinkOpensThePost() throws Exception {
		Intent it = route("wpclient://www.newsblog.example/akku-test-der-woche/");
		assertRoute(it, "WPPostPageActivity", "get_post", "akku-test-der-woche");
		// Opening the post screen from the routed intent shows the SLUG extra is enough to fetch
		// the post. The wait ends once the fragment's task is cleared and its pager exists.
		final WPPostPageActivity a = Robolectric.buildActivity(WPPostPageActivity.class, it).setup().get();
		await(() -> a.curFrag.task == null && a.curFrag.mViewPager != null);
		assertEquals("Akku-Test der Woche", a.getCurrentPost().getTitle());
	}

	@Test
	public void listsAndIdsGoToTheirScreens() throws Exception {
		String site = "wpclient://www.newsblog.example";
		assertRoute(route(site + "/tag/akku/"), "WPClientActivity", "get_tag_posts", "akku");
		// Without the trailing slash the tag link still routes, and the slug is also passed on as
		// the TITLE extra.
		assertEquals("akku", route(site + "/tag/akku").getStringExtra("de.belvevik.TITLE"));
		assertRoute(route(site + "/category/technik/"), "WPClientActivity", "get_category_posts", "technik");
		// The thema path leads to the category list, just like category.
		assertRoute(route(site + "/thema/mobil"), "WPClientActivity", "get_category_posts", "mobil");
		assertRoute(route(site + "/author/anna/"), "WPClientActivity", "get_author_posts", "anna");
		// A ?p= query becomes a post request whose slug is the number prefixed with id=, here
		// id=105.
		assertRoute(route(site + "/?p=105"), "WPPostPageActivity", "get_post", "id=105");

		// The bare site link maps to recent posts with an empty slug.
		Intent home = route(site + "/");
		assertRoute(home, "WPClientActivity", "get_recent_posts", "");
		final WPClientActivity main = Robolectric.buildActivity(WPClientActivity.class, home).setup().get();
		// Waits for six navigation entries, a cleared list task and at least one post, then checks
		// that the list starts with post 114.
		await(() -> main.allNavs.size() == 6 && main.listFrag.currentTask == null && main.listFrag.posts.size() > 0);
		assertEquals(114, main.listFrag.posts.get(0).getID());
	}

	@Test
	public void inTwoPanesAPostOpensOnTheMainScreenWithItsTab() {
		// With two panes forced by preference, the post goes to the main screen instead of the
		// post screen. The TAB extra given on the incoming link is passed through unchanged.
		prefs().putString("tabletmode", "ON").commit();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wpclient://www.newsblog.example/tarife-im-vergleich"))
				.putExtra("de.belvevik.TAB", "COMMENTS");
		WPIntentHandler handler = Robolectric.buildActivity(WPIntentHandler.class, link).setup().get();
		Intent it = shadowOf(handler).getNextStartedActivity();
		assertRoute(it, "WPClientActivity", "get_post", "tarife-im-vergleich");
		assertEquals("COMMENTS", it.getStringExtra("de.belvevik.TAB"));
	}

	/** Lets the given activity show the link when it is viewed. */
	private void resolves(String link, String packageName, String activity) {
		// Registers the activity as a handler for a VIEW intent on this exact link, so a later
		// query for that intent finds it.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activity;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
	}

	@Test
	public void redirectsAndPagesGoToAnotherAppOverHttp() {
		// A link another app can show over http is sent out as a chooser. Its inner intent carries
		// the http form of the link and is bound to that app's package.
		resolves("http://www.newsblog.example/go/angebot", "org.example.browser", "Browser");
		Intent chooser = route("wpclient://www.newsblog.example/go/angebot");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.newsblog.example/go/angebot", target.getDataString());
		assertEquals("org.example.browser", target.getPackage());

		// a page no other app can show stays in the app
		assertRoute(route("wpclient://www.newsblog.example/impressum"), "WPPostPageActivity", "get_post", "impressum");

		// so does a link that only this app would show over http
		resolves("http://www.newsblog.example/partner/shop", "de.belvevik", "de.belvevik.WPIntentHandler");
		// Here the only resolver is this app's own routing activity, so the link stays inside and
		// becomes a post request for the last path segment, shop.
		assertRoute(route("wpclient://www.newsblog.example/partner/shop"), "WPPostPageActivity", "get_post", "shop");
	}
}
