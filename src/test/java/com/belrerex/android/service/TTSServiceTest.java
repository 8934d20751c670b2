/*
 * Drives the read-aloud service's daily timer by running its TimerTask directly, then inspects the
 * floating window the service adds, through Robolectric's shadow of the WindowManager. Private
 * state (timerTask, position, newsToPlay) and the private getExecuteDate are reached by
 * reflection, so renaming those members breaks these tests. setUp saves the read-aloud settings
 * before it creates the service, and the tests change those settings between runs to steer what
 * the task does.
 */
package com.belrerex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.ui.MainActivity;
import com.belrerex.android.ui.NewsTabTest;
import com.belrerex.android.ui.ReadSetting_Activity;
import com.belrerex.android.ui.StartPage_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest {

	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private TTSService service;

	@Before
	public void setUp() {
		TestBackend.start();
		// as the read-aloud settings left them; the app starts the service at launch
		ShareTools.saveReadEnable(true);
		ShareTools.saveReadChannelId(4);
		service = Robolectric.buildService(TTSService.class).create().get();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** When the daily timer task will next run. */
	public static long nextRun(TTSService service) throws Exception {
		// scheduledExecutionTime gives the most recent scheduled run, so adding one day gives the
		// next run of a daily task.
		return ((TimerTask) field(service, "timerTask")).scheduledExecutionTime() + DAY;
	}

	/** Runs the daily task now, as the timer does when the set time comes. */
	private void fire() throws Exception {
		((TimerTask) field(service, "timerTask")).run();
		// Idles right after the direct run so the window is inspected only after the task's queued
		// work has been processed.
		TestBackend.idleFor(0);
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private View window() {
		// Exactly one window must be attached; this is also what catches a second run that stacks
		// a new window on top of an open one.
		assertEquals(1, windows().size());
		return windows().get(0);
	}

	@Test
	public void timerOpensTheWindowThatReadsTheChosenChannelPausesAndCloses() throws Exception {
		// With reading disabled, the task must add no window at all.
		ShareTools.saveReadEnable(false);
		fire();
		assertTrue(windows().isEmpty());

		ShareTools.saveReadEnable(true);
		NewsTabTest.offline();
		fire();
		assertEquals("没有网络连接", ((TextView) window().findViewById(R.id.tts_prompt)).getText().toString());
		// the next day, with the window still open
		fire();
		// Still one window with the same offline prompt, so the second run reused the open window
		// instead of adding another.
		assertEquals("没有网络连接", ((TextView) window().findViewById(R.id.tts_prompt)).getText().toString());
		window().findViewById(R.id.window_close).performClick();
		NewsTabTest.online();

		fire();
		final View window = window();
		final TextView prompt = (TextView) window.findViewById(R.id.tts_prompt);
		TestBackend.await("speaking", () -> prompt.getText().toString().endsWith("播报最新新闻"));
		// Polls up to 30 times, advancing one second of backend time on each pass, until the
		// reading position moves past 0; this proves playback went beyond the first item.
		for (int i = 0; i < 30 && (Integer) field(service, "position") == 0; i++)
			TestBackend.idleFor(1000);
		assertTrue("reading stopped at its first item", (Integer) field(service, "position") > 0);
		assertEquals("定时播报时间：07:00", ((TextView) window.findViewById(R.id.reading_time)).getText().toString());
		@SuppressWarnings("unchecked")
		List<NewsEntity> playing = (List<NewsEntity>) field(service, "newsToPlay");
		// Every queued item must belong to channel 4, the id saved in setUp.
		for (NewsEntity news : playing)
			assertEquals(4, news.getCategoryId().intValue());

		// reading_news toggles playback: the first click shows the stop control and hides the
		// start control, and the second click swaps them back.
		window.findViewById(R.id.reading_news).performClick();
		assertEquals(View.VISIBLE, window.findViewById(R.id.details_read_stop).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.details_read_start).getVisibility());
		window.findViewById(R.id.reading_news).performClick();
		assertEquals(View.VISIBLE, window.findViewById(R.id.details_read_start).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.details_read_stop).getVisibility());

		window.findViewById(R.id.window_close).performClick();
		assertTrue(windows().isEmpty());
	}

	@Test
	public void windowReadsHotNewsAndOpensTheNewsOrTheReadAloudSettings() throws Exception {
		// Channel 76 replaces setUp's 4 before the task runs, so the first queued item must carry
		// 76.
		ShareTools.saveReadChannelId(76);
		fire();
		final TextView prompt = (TextView) window().findViewById(R.id.tts_prompt);
		TestBackend.await("speaking", () -> prompt.getText().toString().endsWith("播报最新新闻"));
		@SuppressWarnings("unchecked")
		List<NewsEntity> playing = (List<NewsEntity>) field(service, "newsToPlay");
		assertEquals(76, playing.get(0).getCategoryId().intValue());
		window().findViewById(R.id.look_news).performClick();
		assertTrue(windows().isEmpty());
		// look_news closes the window and starts StartPage_Activity as a MAIN action with
		// FLAG_ACTIVITY_NEW_TASK, the flag a service needs to start an activity.
		Intent launcher = shadowOf(service).getNextStartedActivity();
		assertEquals(StartPage_Activity.class.getName(), launcher.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		fire();
		window().findViewById(R.id.tts_setting).performClick();
		assertTrue(windows().isEmpty());
		Intent main = shadowOf(service).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// tts_setting opens MainActivity, and launching MainActivity with that intent must in turn
		// start ReadSetting_Activity.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(ReadSetting_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readTimeIsTodayUntilItHasPassedThenTomorrow() throws Exception {
		Method executeDate = TTSService.class.getDeclaredMethod("getExecuteDate", long.class, long.class);
		executeDate.setAccessible(true);
		Calendar now = Calendar.getInstance();
		// Offsets of +2 and -2 hours cover both branches. For example, at 10:40 the +2 case asks
		// for 12:15 today, and the -2 case asks for 08:15, which has already passed, so 08:15
		// tomorrow is expected.
		for (int offset : new int[] { 2, -2 }) {
			Calendar at = (Calendar) now.clone();
			at.add(Calendar.HOUR_OF_DAY, offset);
			at.set(Calendar.MINUTE, 15);
			at.set(Calendar.SECOND, 0);
			if (at.before(now))
				at.add(Calendar.DATE, 1);
			// Only the hour varies, and minutes are 15 on both sides. Times are compared in whole
			// seconds because `at` keeps the milliseconds of `now`.
			Date date = (Date) executeDate.invoke(service, (long) at.get(Calendar.HOUR_OF_DAY), 15L);
			assertEquals(at.getTimeInMillis() / 1000, date.getTime() / 1000);
			assertFalse(date.before(now.getTime()));
		}
	}
}
