/*
 * Exercises the background update check against the SiteServer that AppRun starts and wires in
 * before each test. check stores the last known post id and the notification style, starts
 * ScheduleTask once and polls for notification 23. markRead first stores read marks through
 * CacheManager so that fewer posts count as unread. The other tests cover scheduling after boot
 * and the service that marks a dismissed notification's posts as read.
 */
package de.belvevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The scheduled check, the boot receiver and the dismissed notification. */
public class BackgroundTest extends AppRun {

	private Notification check(int recentPost, String style) throws InterruptedException {
		prefs().putBoolean("updatepref", true).putInt("RECENT_POST", recentPost).putString("notistyle", style).commit();
		Robolectric.buildService(ScheduleTask.class, new Intent("de.belvevik.ScheduleTask")).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits at most 3 s because the notification comes from background work, and returns null
		// when none was posted, which nothingNewGivesNoNotification depends on.
		long end = System.currentTimeMillis() + 3000;
		while (shadowOf(nm).getNotification(23) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return shadowOf(nm).getNotification(23);
	}

	/**
	 * Both ends are inclusive, e.g. 101 to 113 marks 13 posts.
	 */
	private void markRead(int from, int to) {
		CacheManager cm = new CacheManager(app);
		for (int id = from; id <= to; id++)
			cm.markAsRead(id);
	}

	@Test
	public void newPostsGiveAnInboxNotificationAndUpdateBothWidgets() throws Exception {
		Notification n = check(110, "1");
		// The small widget's service must start first, then the large one with the action UPDATE.
		assertEquals("de.belvevik.WidgetUpdateServiceSmall", shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent large = shadowOf(app).getNextStartedService();
		assertEquals("de.belvevik.WidgetUpdateService", large.getComponent().getClassName());
		assertEquals("UPDATE", large.getAction());
		assertEquals("Neue Beiträge bei NewsBlog", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("10 neue Beiträge", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals(5, lines.length);
		assertEquals("Wochenrückblick: Die Themen der Woche", lines[0].toString());
		// Five of the 10 posts are shown as lines, and the summary counts the other 10 − 5 = 5.
		assertEquals("5 mehr", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		Intent dismissed = shadowOf(n.deleteIntent).getSavedIntent();
		assertEquals("MARKREAD", dismissed.getAction());
		// The delete intent carries all 10 ids, not just the five shown.
		assertEquals(10, dismissed.getIntArrayExtra("POST_IDS").length);
	}

	@Test
	public void oneUnreadPostGivesThatPostInTheChosenStyle() throws Exception {
		// With 101 to 113 read, the notification holds the single post 114, as its delete intent
		// shows.
		markRead(101, 113);
		Notification plain = check(113, "1");
		assertEquals("Neuer Beitrag bei NewsBlog", plain.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Wochenrückblick: Die Themen der Woche", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("wpclient://www.newsblog.example/wochenrueckblick", shadowOf(plain.contentIntent).getSavedIntent().getDataString());
		assertArrayEquals(new int[] { 114 }, shadowOf(plain.deleteIntent).getSavedIntent().getIntArrayExtra("POST_IDS"));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(23);
		// Notification 23 is cancelled before each restyled check, otherwise the poll would return
		// the previous notification at once.
		Notification picture = check(113, "2");
		assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(23);
		Notification text = check(113, "3");
		// Style 3 shows the excerpt as big text, trimmed of surrounding whitespace, and also sets
		// a large icon.
		assertEquals("Kurz erklärt: Wochenrückblick: Die Themen der Woche.", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().trim());
		assertNotNull(text.getLargeIcon());
	}

	@Test
	public void nothingNewGivesNoNotification() throws Exception {
		assertNull(check(114, "1"));
	}

	@Test
	public void bootSchedulesTheCheck() throws Exception {
		prefs().putString("updatetimepref", "00:30").commit();
		new StartupIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The time "00:30" yields an interval of 30 × 60 × 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000, alarm.interval);
		assertEquals("de.belvevik.ScheduleTask", shadowOf(alarm.operation).getSavedIntent().getAction());
		// Firing the alarm must start a service that the package manager resolves to ScheduleTask.
		alarm.operation.send();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("de.belvevik.ScheduleTask", app.getPackageManager().resolveService(started, 0).serviceInfo.name);
	}

	@Test
	public void dismissingTheNotificationMarksItsPostsRead() {
		Intent dismissed = new Intent("MARKREAD").putExtra("POST_IDS", new int[] { 105, 107 });
		// onHandleIntent is called directly on the test thread, so the marks are stored before the
		// asserts run.
		Robolectric.buildIntentService(WPMarkReadService.class, dismissed).create().get().onHandleIntent(dismissed);
		CacheManager cm = new CacheManager(app);
		assertFalse(cm.isUnread(105));
		assertFalse(cm.isUnread(107));
		// 106 lies between the dismissed ids but is not one of them, so it stays unread.
		assertEquals(true, cm.isUnread(106));
	}
}
