/*
 * Sends GCM pushes through the app's receiver and checks the notification, its sound and
 * vibration, the wake locks and the screens a push leads to. push sets whether the screen is on,
 * broadcasts the message, then runs the service the receiver starts and returns it for inspection.
 * With the screen on the tests read the posted notification and send its content intent as a tap;
 * with it off they expect a push dialog activity. Messages are caret-separated, with a type first
 * and the shown text last.
 */
package com.cydetra.flus.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.cydetra.flus.GcmIntentService;
import com.cydetra.flus.IntroActivity;
import com.cydetra.flus.NotificationConfirm;
import com.cydetra.flus.R;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.NoticeDetailActivity;
import com.cydetra.flus.activity.PushDialogActivity;
import com.cydetra.flus.activity.SelectedActivity;
import com.cydetra.flus.chat.activity.ChatRoomActivity;
import com.cydetra.flus.data.Const;
import com.cydetra.flus.host.Host;
import com.cydetra.flus.slidemenu.SlidingMenuBuilderBase;
import com.cydetra.flus.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		Host.up();
		app = RuntimeEnvironment.getApplication();
		// The manager whose shadow holds the posted notifications read by each test.
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Statics holding activities from an earlier test are cleared, so each push is handled
		// without them.
		Host.clear(MainActivity.class, "instance");
		Host.clear(SlidingMenuBuilderBase.class, "instance");
		Host.clear(ChatRoomActivity.class, "instance");
	}

	@Test
	public void chatPushOpensTheRoomWithItsSender() throws Exception {
		JSONObject she = Host.member("fb-push-she", "Mina", "F");
		JSONObject me = Host.member("fb-push-me", "Joon", "M");
		Host.hello(she, me);
		Host.hello(me, she);
		Host.openMain(me);

		// an earlier push, its text missing, is still posted and left untapped
		push("S^2", true);
		// The await returns the notification once one is posted under the service's ID.
		Notification first = Host.await(() -> shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID), 5000);
		assertNotNull("a push without text is posted", first);
		// String.valueOf would give "null" for an absent text, so "" means the text was posted
		// empty.
		assertEquals("", String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Cleared so the next await sees only the chat push.
		nm.cancelAll();

		// C joined to her userseq, then F, then the text to show.
		push("C" + she.getString("userseq") + "^F^Mina: hi there", true);
		Notification n = Host.await(() -> shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID), 5000);
		// The sound is the raw "hey" resource addressed by package and id; the pattern waits 0 ms
		// and then vibrates 500 ms.
		assertEquals("android.resource://com.cydetra.flus/" + R.raw.hey, String.valueOf(n.sound));
		assertArrayEquals(new long[] { 0, 500 }, n.vibrate);
		assertEquals("Mina: hi there", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull("the receiver's wake lock is released", Host.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 2000));

		n.contentIntent.send();
		Activity confirm = Host.next(3000);
		assertTrue(confirm instanceof NotificationConfirm);
		assertEquals("the tap opens this push, not the earlier one", "C", confirm.getIntent().getStringExtra("type"));
		Activity room = Host.next(5000);
		assertTrue(room instanceof ChatRoomActivity);
		// The room is set up for her: the static other seq is hers and her name shows.
		assertEquals(she.getString("userseq"), Const.otherSEQ);
		assertTrue(Host.screen(room), Host.screen(room).contains("[Mina]"));
	}

	@Test
	public void noticePushWhileTheAppIsNotRunningOpensThatNotice() throws Exception {
		Host.signIn(Host.member("fb-push-off", "Hana", "F"));

		// With the screen off the push raises a dialog; the service is kept so its sound pool can
		// be read.
		GcmIntentService service = push("NF^1^A new notice for you", false);
		Activity dialog = Host.next(5000);
		assertTrue(dialog instanceof PushDialogActivity);
		SoundPool pool = (SoundPool) Host.field(service, "sound_pool");
		// The sound is played only after the pool reports it loaded.
		assertFalse("not played before it is loaded", shadowOf(pool).wasResourcePlayed(R.raw.hey));
		shadowOf(pool).notifyResourceLoaded(R.raw.hey, true);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.hey));
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(Host.screen(dialog), Host.screen(dialog).contains("A new notice for you"));

		Host.press(AlertDialog.BUTTON_POSITIVE);
		// Answering lets go of the dialog's wake lock; the app then starts from its intro, reaches
		// main and opens the notice by the seq 1 carried in the message.
		assertFalse("the dialog's wake lock is released", ShadowPowerManager.getLatestWakeLock().isHeld());
		Activity intro = Host.next(3000);
		assertTrue(intro instanceof IntroActivity);
		assertTrue(Host.next(8000) instanceof MainActivity);
		Activity notice = Host.next(5000);
		assertTrue(notice instanceof NoticeDetailActivity);
		assertEquals("1", notice.getIntent().getStringExtra("notiseq"));
		TextView title = (TextView) notice.findViewById(R.id.txt_notice_detail_title);
		assertNotNull(Host.await(() -> title.getText().toString().startsWith("Welcome"), 5000));
		assertFalse(PreferenceUtil.instance(app).isMovePush());
	}

	@Test
	public void selectedPushWithSoundAndVibrationOffRefreshesTheMenu() throws Exception {
		JSONObject he = Host.member("fb-push-he", "Min", "M");
		JSONObject me = Host.member("fb-push-quiet", "Sora", "F");
		// Sound and vibration are turned off before the main screen opens.
		PreferenceUtil.instance(app).putIsAlarmSound(false);
		PreferenceUtil.instance(app).putIsAlarmVibration(false);
		MainActivity main = Host.openMain(me);
		TextView selected = (TextView) main.findViewById(R.id.txt_menu_selected_cnt);
		assertNotEquals(View.VISIBLE, selected.getVisibility());

		Host.hello(he, me);
		push("S^2^Someone selected you", true);
		Notification n = Host.await(() -> shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID), 5000);
		assertNull(n.sound);
		// No sound, and a pattern of a single 0 ms delay, so nothing vibrates.
		assertArrayEquals(new long[] { 0 }, n.vibrate);
		// The lambda returns null until the count is visible, so the await yields its text: "1"
		// for Min's one hello.
		assertEquals("1", Host.await(() -> selected.getVisibility() == View.VISIBLE ? selected.getText().toString() : null, 5000));

		n.contentIntent.send();
		assertTrue(Host.next(3000) instanceof NotificationConfirm);
		assertEquals(SelectedActivity.class.getName(), Host.nextIntent(3000).getComponent().getClassName());

		// with the screen off the dialog keeps the CPU awake; leaving it unanswered lets go
		push("S^2^Someone selected you again", false);
		// Skips activities started by the screen-off push until the push dialog's intent comes up.
		Intent i = Host.await(() -> shadowOf(app).getNextStartedActivity(), 5000);
		while (!PushDialogActivity.class.getName().equals(i.getComponent().getClassName())) {
			i = Host.await(() -> shadowOf(app).getNextStartedActivity(), 5000);
		}
		ActivityController<PushDialogActivity> dialog = Robolectric.buildActivity(PushDialogActivity.class, i).setup();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Destroying the dialog unanswered must still release its wake lock.
		dialog.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** GCM's intent goes to the registered receiver as a broadcast; the service it starts is run as the system would. */
	private GcmIntentService push(String msg, boolean screenOn) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(screenOn);
		// The c2dm RECEIVE action and the package category address the app's GCM receiver; msg
		// carries the caret-separated text.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("from", "sender").putExtra("collapse_key", "do_not_collapse").putExtra("msg", msg), null);
		Intent service = Host.await(() -> shadowOf(app).getNextStartedService(), 3000);
		assertNotNull("the receiver starts the service", service);
		// Runs create and then startCommand with flags 0 and startId 1, as the system would after
		// the receiver starts the service.
		return Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1).get();
	}
}
