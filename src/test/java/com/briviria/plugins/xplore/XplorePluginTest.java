/*
 * Robolectric tests that call XplorePlugin's methods and check what they do through Android
 * shadows and through UnityPlayer.received, the list of messages sent back to Unity. setUp must
 * keep its order: the plugin's static activity is cleared by reflection, the message list is
 * emptied, and a fully set-up activity becomes UnityPlayer.currentActivity before the plugin is
 * built. The notification test follows one message from start to end: setNotification schedules an
 * alarm, fireAll delivers it and idles the main looper so the notification is posted, and the tap
 * intent runs through NativeNotification to the game's launcher activity.
 */
package com.briviria.plugins.xplore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XplorePluginTest
{
	/**
	 * The activity every test hands to the plugin; dialogs, toasts and started activities are read
	 * from it.
	 */
	private Activity game;
	private XplorePlugin plugin;
	/**
	 * Shadows of the game's alarm and notification managers, which record scheduled alarms and
	 * posted notifications for the asserts.
	 */
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager posted;

	@Before
	public void setUp() throws Exception
	{
		// The plugin keeps the first activity statically: forget it, as in a fresh game.
		Field f = XplorePlugin.class.getDeclaredField("m_currentActivity");
		// The field is not public, so it must be made accessible; set(null, null) is used because
		// the field is static and needs no instance.
		f.setAccessible(true);
		f.set(null, null);
		UnityPlayer.received.clear();
		// setup() takes the activity through create, start and resume, so dialogs can be shown on
		// it; it is installed before the plugin is made.
		UnityPlayer.currentActivity = game = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = new XplorePlugin();
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static AlertDialog dialog()
	{
		// Each call returns the dialog shown last, so calling it right after callDialog always
		// gets the new dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void fireAll()
	{
		// Loops over a copy, so alarms that are added or removed while firing cannot disturb the
		// loop.
		for (ScheduledAlarm a : new ArrayList<ScheduledAlarm>(alarms.getScheduledAlarms()))
			alarms.fireAlarm(a);
		// Broadcasts and posted work wait on the main looper; idle runs them so the notifications
		// exist before any assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogOkCancelAndBackSendTheirMessage()
	{
		plugin.callDialog("T", "M", "OK", "Cancel", "cb", true);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		plugin.callDialog("T", "M", "OK", "Cancel", "cb", true);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		plugin.callDialog("T", "M", "OK", "Cancel", "cb", true);
		// Pressing back counts as a "No": the expected list ends with onDialogReturnedNo twice,
		// once for Cancel and once for back.
		dialog().onBackPressed();
		// Runs the queued work, so all three callbacks are in UnityPlayer.received before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("cb.onDialogReturnedYes()", "cb.onDialogReturnedNo()", "cb.onDialogReturnedNo()"),
				UnityPlayer.received);
	}

	@Test
	public void shareOpensChooserWithSubjectAndBodyAndToastShows()
	{
		plugin.callShareDialog("Subj", "Body", "Share via");
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT; subject and body are read from
		// that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Subj", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));

		plugin.callToast("Hi");
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationIsScheduledPostedAndOpensTheGameWithItsKey()
	{
		ComponentName main = new ComponentName(game, "com.game.Main");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);

		long now = System.currentTimeMillis();
		plugin.setNotification("T7", "M7", 60, "k7", 7, "app_icon");
		plugin.setNotification("T8", "M8", 120, "k8", 8, "app_icon");
		ScheduledAlarm first = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, first.type);
		// The delay is in seconds: 60 gives 60000 ms. The time is read once before and once after
		// the call, so the trigger must fall between now + 60000 and the later time + 60000.
		assertTrue(first.triggerAtTime >= now + 60000 && first.triggerAtTime <= System.currentTimeMillis() + 60000);
		// The PendingIntent's saved intent holds the extras the receiver reads when the alarm goes
		// off.
		Intent extras = shadowOf(first.operation).getSavedIntent();
		assertEquals("T7 M7 k7 7 app_icon", extras.getStringExtra("title") + " " + extras.getStringExtra("message") + " "
				+ extras.getStringExtra("key") + " " + extras.getIntExtra("id", -1) + " " + extras.getStringExtra("iconName"));

		fireAll();
		Notification n = posted.getNotification(7);
		assertEquals("T7", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("M7", n.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NativeNotification.class.getName(), tap.getComponent().getClassName());

		// create() runs onCreate, which must start the launcher activity with the notification's
		// key and then finish itself.
		Activity opened = Robolectric.buildActivity(NativeNotification.class, tap).create().get();
		Intent started = shadowOf(opened).getNextStartedActivity();
		assertEquals(main, started.getComponent());
		assertEquals("k7", started.getStringExtra("key")); // not the later k8
		assertTrue(opened.isFinishing());
	}

	private void scheduleZeroAndFive()
	{
		// Id 0 is included to cover the zero id; both use a 10-second delay.
		plugin.setNotification("A", "a", 10, "ka", 0, "i");
		plugin.setNotification("B", "b", 10, "kb", 5, "i");
	}

	@Test
	public void clearNotificationsByIdAndAll()
	{
		// ids 0 and 5 posted, and scheduled again
		scheduleZeroAndFive();
		fireAll();
		// After the first notifications are posted, both are scheduled again, so clearing id 5
		// must remove its posted notification and its alarm and leave id 0's notification and
		// alarm.
		scheduleZeroAndFive();
		plugin.ClearNotifications(5);
		assertNull(posted.getNotification(5));
		assertNotNull(posted.getNotification(0));
		assertEquals(1, alarms.getScheduledAlarms().size());

		scheduleZeroAndFive();
		plugin.ClearNotifications();
		assertEquals(0, posted.size());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void installSourceIsTheStoredReferrersUtmSource()
	{
		// With no referrer stored yet, the result is the empty string, not null.
		assertEquals("", plugin.GetInstallSource());
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName())
				.putExtra("referrer", "utm_source=spring_promo&utm_medium=banner"));
		shadowOf(Looper.getMainLooper()).idle();
		// A new plugin instance still sees the value, so the referrer is stored outside the
		// instance; "utm_source=spring_promo&utm_medium=banner" gives "spring_promo".
		assertEquals("spring_promo", new XplorePlugin().GetInstallSource());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void currentLanguageIsTheLocale()
	{
		// The qualifier sets the locale to French (France), and the result is in the
		// language_COUNTRY form, "fr_FR".
		assertEquals("fr_FR", plugin.GetCurrentLanguage());
	}

	@Test
	public void keyHashIsSha1OfTheSignatureOrNullWithout() throws Exception
	{
		// The default package info has no signatures, so the result is null.
		assertNull(plugin.GetKeyHash());
		PackageInfo info = game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
		// Signature(String) reads its argument as hex, so this signature is the two bytes 0xCA
		// 0xFE; the expected value is their SHA-1 in Base64, trailing newline included.
		info.signatures = new Signature[] {new Signature("cafe")};
		shadowOf(game.getPackageManager()).installPackage(info);
		assertEquals("rDw03TtNHFIkXY5crUKYe1Anyj0=\n", plugin.GetKeyHash());
	}
}
