package de.belvevik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sitestub.SiteServer;

/** Starts the stand-in site for each test and points the app at it through the "server" setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected SiteServer site;
	protected Application app;

	@Before
	public void startSite() throws Exception {
		site = new SiteServer(0);
		app = RuntimeEnvironment.getApplication();
		prefs().putString("server", site.url()).commit();
	}

	@After
	public void stopSite() {
		site.stop();
	}

	protected android.content.SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** Lets the main looper and the app's background work run until done holds. */
	protected void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
