package de.belvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppRun {

	private WPClientActivity launch() throws InterruptedException {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WPClientActivity.class);
		final WPClientActivity a = Robolectric.buildActivity(WPClientActivity.class, launcher).setup().get();
		await(() -> a.listFrag.posts.size() > 0);
		return a;
	}

	@Test
	public void firstStartShowsPrivacyNavigationAndRecentPosts() throws Exception {
		WPClientActivity a = launch();
		assertNotNull(a.listFrag);
		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Datenschutz", org.robolectric.Shadows.shadowOf(privacy).getTitle());
		ActionBar bar = a.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals("Aktuelle Beiträge", a.allNavs.get(0).getTitle());
		assertEquals(6, a.allNavs.size());
		assertEquals("12 / 14 Beiträge", ((TextView) a.findViewById(R.id.text_view)).getText().toString());
		assertTrue(a.listFrag.posts.get(5).isAd());
	}
}
