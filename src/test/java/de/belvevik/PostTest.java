/*
 * Exercises the post screen. Each test opens it through an intent carrying a slug, waits until the
 * post fragment's task is cleared and its pager exists, and then reaches the tab fragments through
 * that fragment's child fragment manager. The tabs are Info at 0, the article at 1 and comments at
 * 2, and the TAB extra chooses which one opens. The article is read back from the last HTML loaded
 * into its WebView. Link handling is tested by calling the WebView client directly and reading the
 * intents it started, and menu items are clicked through the shadow activity.
 */
package de.belvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/** A post with its tabs and menu. */
public class PostTest extends AppRun {

	/**
	 * Returns only once loading has ended, because tabs and the current post exist only then.
	 */
	private WPPostPageActivity open(Intent it) throws InterruptedException {
		final WPPostPageActivity a = Robolectric.buildActivity(WPPostPageActivity.class, it).setup().get();
		await(() -> a.curFrag.task == null && a.curFrag.mViewPager != null);
		return a;
	}

	/**
	 * The class is set by name, so no context is needed to build the intent; the title extra is
	 * only a placeholder until the post loads.
	 */
	private WPPostPageActivity open(String slug) throws InterruptedException {
		return open(new Intent().setClassName("de.belvevik", "de.belvevik.WPPostPageActivity")
				.putExtra("de.belvevik.SLUG", slug).putExtra("de.belvevik.TITLE", "Post wird geladen"));
	}

	/**
	 * Returns the first child fragment of the given type, or fails the test when the post fragment
	 * holds none.
	 */
	private static <T extends Fragment> T tab(WPPostPageActivity a, Class<T> type) {
		for (Fragment f : a.curFrag.getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * The article tab's view is the WebView itself, and its last data load holds the whole page
	 * HTML.
	 */
	private static String article(WPPostPageActivity a) {
		return shadowOf((WebView) tab(a, WPPostTab.class).getView()).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void tappedRowOpensThePostWithItsTabs() throws Exception {
		final WPClientActivity main = Robolectric.buildActivity(WPClientActivity.class, MainScreenTest.launcher(app)).setup().get();
		await(() -> main.listFrag.posts.size() > 0 && main.listFrag.currentTask == null);
		View row = ((RecyclerView) main.findViewById(R.id.pull_to_refresh_listview)).findViewHolderForAdapterPosition(0).itemView;
		// The row click starts the post screen, and that exact intent is then opened as a real
		// activity.
		row.performClick();
		WPPostPageActivity a = open(shadowOf(main).getNextStartedActivity());
		assertEquals("Wochenrückblick: Die Themen der Woche", ((TextView) a.getSupportActionBar().getCustomView()).getText().toString());
		ViewGroup tabs = (ViewGroup) a.curFrag.mTitleIndicator.getChildAt(0);
		assertEquals("Info", ((TextView) tabs.getChildAt(0)).getText());
		assertEquals("Kommentare", ((TextView) tabs.getChildAt(2)).getText());
		// The article opens by default at position 1; tapping the first title tab moves the pager
		// to Info.
		assertEquals(1, a.curFrag.mViewPager.getCurrentItem());
		tabs.getChildAt(0).performClick();
		assertEquals(0, a.curFrag.mViewPager.getCurrentItem());

		// Tapping the comment count starts the post screen with TAB set to COMMENTS, which opens
		// on item 2.
		row.findViewById(R.id.comment_count).performClick();
		Intent comments = shadowOf(main).getNextStartedActivity();
		assertEquals("COMMENTS", comments.getStringExtra("de.belvevik.TAB"));
		assertEquals(2, open(comments).curFrag.mViewPager.getCurrentItem());
	}

	@Test
	public void commentsTabWhenAskedAndErrorPostForAnUnknownSlug() throws Exception {
		// An id= slug fetches the post by number, here 103, and TAB set to COMMENTS opens item 2.
		WPPostPageActivity a = open(new Intent().putExtra("de.belvevik.SLUG", "id=103").putExtra("de.belvevik.TITLE", "")
				.putExtra("de.belvevik.TAB", "COMMENTS").setClassName("de.belvevik", "de.belvevik.WPPostPageActivity"));
		assertEquals(2, a.curFrag.mViewPager.getCurrentItem());
		assertEquals("die-besten-apps-im-dezember", a.getCurrentPost().getSlug());

		// An unknown slug yields an error post titled Fehler whose content starts with the error
		// text, shown as a heading in the article.
		a = open("gibt-es-nicht");
		assertEquals("Fehler", a.getCurrentPost().getTitle());
		assertTrue(a.getCurrentPost().getContent().startsWith("Fehler: "));
		assertTrue(article(a).contains("<h3>Fehler</h3>"));
	}

	@Test
	public void infoTabShowsDateAuthorCategoriesAndTagsAsLinks() throws Exception {
		WPPostPageActivity a = open("akku-test-der-woche");
		TextView info = (TextView) tab(a, WPInfoTab.class).getView().findViewById(R.id.infoText);
		String text = info.getText().toString();
		assertTrue(text, text.contains("Dienstag, 1. Dezember 2026, 08:00 Uhr"));
		assertTrue(text.contains("Jonas Keller"));
		assertTrue(text.contains("Akku, Test"));
		URLSpan[] links = ((Spanned) info.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals(site.url() + "/author/jonas/", links[0].getURL());
		assertTrue(links[1].getURL().startsWith("wpclient://"));
		assertTrue(links[1].getURL().endsWith("/category/technik"));
		assertTrue(links[3].getURL().endsWith("/tag/test"));
	}

	@Test
	public void postTabShowsTheArticleAndHandsLinksOn() throws Exception {
		WPPostPageActivity a = open("akku-test-der-woche");
		String html = article(a);
		assertTrue(html.contains("Nachrichten aus Technik"));
		// Header, title, author, thumbnail, rewritten links and footer form one HTML document,
		// with a white body under the default theme.
		assertTrue(html.contains("<h3>Akku-Test der Woche</h3><em>Jonas Keller</em><br/><img src='" + site.url() + "/app_data/pics/thumb1.png'/>"));
		assertTrue(html.contains("href=\"wppic://127.0.0.1"));
		assertTrue(html.contains("href=\"wpclient://127.0.0.1"));
		assertTrue(html.contains("<div id='app_footer'>"));
		assertTrue(html.contains("body{background-color:white;}"));

		WebView web = (WebView) tab(a, WPPostTab.class).getView();
		String picture = "wppic://127.0.0.1/app_data/pics/akku1.png";
		// Clearing the static attachments shows that opening a picture link fills them again, here
		// with the post's two images.
		WPPostPageActivity.attachments = null;
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, picture));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(picture, view.getDataString());
		assertEquals(2, WPPostPageActivity.attachments.size());
		// With activity checks on, a start nothing can handle would throw, yet the unknown-scheme
		// link is still reported as handled.
		shadowOf(app).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unbekannt://link"));
	}

	@Test
	public void darkThemeDarkensTheArticle() throws Exception {
		// Theme 2 swaps the article's white body for a dark background with white text.
		prefs().putString("theme", "2").commit();
		assertTrue(article(open("akku-test-der-woche")).contains("body{background-color:#303030; color:white}"));
	}

	@Test
	public void commentsTabLoadsThePostsCommentsAndRoutesLinks() throws Exception {
		prefs().putString("theme", "2").commit();
		WPPostPageActivity a = open("akku-test-der-woche");
		WebView web = (WebView) tab(a, WPCommentTab.class).getView().findViewById(R.id.webView);
		String comments = shadowOf(web).getLastLoadedUrl();
		// The comments page is the site's comments_app.html, given the slug, the ID and
		// theme=black for the dark theme.
		assertTrue(comments, comments.endsWith("/app_data/comments_app.html?slug=akku-test-der-woche&id=101&theme=black"));
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertFalse(client.shouldOverrideUrlLoading(web, "https://disqus.com/embed/login"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/artikel"));
		assertEquals("https://www.example.org/artikel", shadowOf(a).getNextStartedActivity().getDataString());
		String site = Uri.parse(comments).getHost();
		assertTrue(client.shouldOverrideUrlLoading(web, "https://" + site + "/tag/akku/"));
		assertEquals("wpclient://" + site + "/tag/akku/", shadowOf(a).getNextStartedActivity().getDataString());

		// When the login flow finishes, the WebView goes back to the comments page.
		web.loadUrl("https://disqus.com/next/login/");
		client.onPageFinished(web, "https://disqus.com/next/login-success/");
		assertEquals(comments, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareSendsTitleAndUrl() throws Exception {
		WPPostPageActivity a = open("akku-test-der-woche");
		// The subject ends with the title, and the text is the post's site URL.
		shadowOf(a).clickMenuItem(R.id.share14);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": Akku-Test der Woche"));
		assertEquals(site.url() + "/akku-test-der-woche/", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void readAloudSpeaksTheArticleAndTogglesTheIcon() throws Exception {
		// Making German available lets read-aloud speak the article text; the item's icon then
		// switches to the mute icon.
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
		WPPostPageActivity a = open("akku-test-der-woche");
		Menu menu = shadowOf(a).getOptionsMenu();
		assertTrue(menu.findItem(R.id.read).isVisible());
		shadowOf(a).clickMenuItem(R.id.read);
		// Idling lets the speech engine's init callback run before the spoken text is checked.
		shadowOf(Looper.getMainLooper()).idle();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Wie lange hält der Akku?"));
		assertEquals(R.drawable.ic_action_mute_dark, shadowOf(menu.findItem(R.id.read).getIcon()).getCreatedFromResId());
	}

	@Test
	public void readAloudWithoutGermanShowsTheError() throws Exception {
		// After the reset German is unavailable. The init callback is fired by hand with SUCCESS,
		// so the language check runs and shows its error.
		ShadowTextToSpeech.reset();
		WPPostPageActivity a = open("akku-test-der-woche");
		shadowOf(a).clickMenuItem(R.id.read);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("Die installierte Engine unterstützt kein Deutsch."));
	}

	/**
	 * Counts the running image loader dispatcher threads by name, to see whether a viewer leaves
	 * one behind.
	 */
	private static int imageLoaders() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("Picasso-Dispatcher"))
				n++;
		return n;
	}

	@Test
	public void attachmentsOpenInTheViewerWithStripAndPagerInStep() throws Exception {
		// The attachments item is hidden for a post without attachments and shown for one that has
		// them.
		WPPostPageActivity a = open("neue-android-version");
		assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.attach).isVisible());
		a = open("akku-test-der-woche");
		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.attach).isVisible());
		shadowOf(a).clickMenuItem(R.id.attach);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("de.belvevik.WPAttachmentViewer", it.getComponent().getClassName());

		// After the first create and destroy, a second cycle must not add a loader thread, so a
		// destroyed viewer keeps none running.
		Robolectric.buildActivity(WPAttachmentViewer.class, it).setup().destroy();
		int loaders = imageLoaders();
		Robolectric.buildActivity(WPAttachmentViewer.class, it).setup().destroy();
		assertEquals(loaders, imageLoaders());
		final WPAttachmentViewer viewer = Robolectric.buildActivity(WPAttachmentViewer.class, it).setup().get();
		final WPAttachmentViewpager pager = (WPAttachmentViewpager) viewer.findViewById(R.id.attachswiper);
		// The pager adapter is set later, so the test waits for it before reading counts.
		await(() -> pager.getAdapter() != null);
		Gallery strip = (Gallery) viewer.findViewById(R.id.attachgal);
		assertEquals(2, strip.getCount());
		assertEquals(2, pager.getAdapter().getCount());
		// Moving the pager selects the same position in the strip.
		pager.setCurrentItem(1);
		assertEquals(1, strip.getSelectedItemPosition());

		// Each photo tap toggles the strip between hidden and shown.
		PhotoView photo = (PhotoView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		assertEquals(View.GONE, strip.getVisibility());
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		assertEquals(View.VISIBLE, strip.getVisibility());
	}

	@Test
	public void viewerWithoutAttachmentsSaysSo() {
		// With no static attachments, the viewer shows an error toast and finishes at once.
		WPPostPageActivity.attachments = null;
		WPAttachmentViewer viewer = Robolectric.buildActivity(WPAttachmentViewer.class).setup().get();
		assertEquals("Fehler beim Laden der Bilder", ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());
	}
}
