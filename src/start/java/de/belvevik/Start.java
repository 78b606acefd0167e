/*
 * Launches the app under Robolectric with the "server" setting pointed at a local SiteServer. The
 * app starts either from the launcher intent or through the activity that WPIntentHandler starts
 * for a link. About three seconds of main-looper work then pass. After that it prints the open
 * dialogs, the action bar title, the navigation entries, the post rows, the post tabs and the
 * article HTML, and saves the window as target/screen.png. main runs the same test outside a test
 * runner.
 */
package de.belvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import sitestub.SiteServer;

/**
 * Starts the app as a device would, under Robolectric, against the stand-in site (stubs/): with no
 * link as the launcher starts it, with a wpclient:// link (system property start.link) as the
 * system hands the link on. Prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// Failure traces are printed first, and the exit code is 0 only when the test passed,
		// otherwise 1.
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		SiteServer site = new SiteServer(0);
		// The setting is written before any activity is built, so that RestClient.toServer sends
		// each request to this server's scheme, host and port.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server", site.url()).commit();
		System.out.println("site: " + site.url());
		String link = System.getProperty("start.link", "");
		Activity shown;
		if (link.isEmpty()) {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("de.belvevik", "de.belvevik.WPClientActivity");
			shown = Robolectric.buildActivity(WPClientActivity.class, launcher).setup().get();
		} else {
			// Robolectric records the activity the handler starts without launching it, so that
			// intent is read from the shadow and then built here.
			Activity handler = Robolectric.buildActivity(WPIntentHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
			Intent next = shadowOf(handler).getNextStartedActivity();
			System.out.println("link " + link + " starts " + next.getComponent().getClassName());
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// 60 rounds of 50 ms looper time plus a 50 ms sleep give background fetches about 3 s to
		// finish and post their results to the main thread.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		print(shown);
		View root = shown.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, and drawing the view onto its
		// canvas produces the screenshot.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screen.png");
		site.stop();
	}

	private static void print(Activity shown) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				System.out.println("dialog: " + shadowOf(d).getTitle());
		ActionBar bar = ((AppCompatActivity) shown).getSupportActionBar();
		// A TextView set as the bar's custom view is printed in place of the bar's own title.
		System.out.println("title: " + (bar.getCustomView() instanceof TextView ? ((TextView) bar.getCustomView()).getText() : bar.getTitle()));
		if (shown instanceof WPClientActivity) {
			WPClientActivity main = (WPClientActivity) shown;
			if (bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
				for (int i = 0; i < main.allNavs.size(); i++)
					System.out.println("navigation " + i + ": " + main.allNavs.get(i).getTitle()
							+ (i == bar.getSelectedNavigationIndex() ? "  (selected)" : ""));
			// Ad placeholders carry only isAd, so they print a fixed label, while other rows read
			// the author's name.
			for (de.belvevik.Objects.WPPost p : main.listFrag.posts)
				System.out.println(p.isAd() ? "row: [Anzeige]" : "row: " + p.getTitle() + " | " + p.getAuthor().getName()
						+ " | " + p.getComment_count() + " Kommentare");
			System.out.println("count: " + ((TextView) main.findViewById(R.id.text_view)).getText());
		}
		// Other activity types have no post fragment, so nothing past this point prints for them.
		WPPostFragment post = shown instanceof WPPostPageActivity ? ((WPPostPageActivity) shown).curFrag
				: shown instanceof WPClientActivity ? ((WPClientActivity) shown).curFrag : null;
		if (post != null && post.mTitleIndicator != null) {
			// The indicator's first child holds one TextView per tab, and the one at the pager's
			// current item is marked as selected.
			ViewGroup tabs = (ViewGroup) post.mTitleIndicator.getChildAt(0);
			for (int i = 0; i < tabs.getChildCount(); i++)
				System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText()
						+ (i == post.mViewPager.getCurrentItem() ? "  (selected)" : ""));
			WebView article = (WebView) shown.findViewById(R.id.contentwebView);
			if (article != null)
				System.out.println("article: " + shadowOf(article).getLastLoadDataWithBaseURL().data);
		}
	}
}
