/*
 * Drives the settings screen and the screens it opens under Robolectric against the test backend,
 * checking what each tap leaves behind: toasts, stored preferences, started intents, cache files
 * and flags on the push and feedback classes. Each test starts the backend in setUp and opens
 * Setting_Activity through open(). When a tap starts another screen, the test builds that activity
 * from the intent the tap started and carries on there. The read-aloud test creates TTSService
 * before any screen so it can read the timer back through TTSServiceTest.nextRun. The log-out test
 * starts from MainActivity, so it can check that the me tab changes once the main screen resumes.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.service.TTSService;
import com.belrerex.android.service.TTSServiceTest;
import com.belrerex.android.task.OfflineTask;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.util.FileUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGSocialService;

import cn.jpush.android.api.JPushInterface;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/**
	 * Robolectric's setup() runs the whole start-up lifecycle, so the returned activity has its
	 * views laid out and can take clicks.
	 */
	private static Setting_Activity open() {
		return Robolectric.buildActivity(Setting_Activity.class).setup().get();
	}

	/**
	 * Returns the drawable resource the view's background was inflated from, so on/off toggles can
	 * be compared against set_choose_sel and set_choose_nor.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void offlineDownloadRunsToDoneAndNeedsANetwork() throws Exception {
		Setting_Activity settings = open();
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes getActiveNetworkInfo() return null, which the download row
		// treats as no network; the real info is kept in network and restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		settings.findViewById(R.id.set_download).performClick();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		// Progress -1 is also the value expected after a completed run, so it marks an idle task:
		// the refused tap must not have started one.
		assertEquals(-1, OfflineTask.getInstance().getProgress());

		shadowOf(cm).setActiveNetworkInfo(network);
		DBChannelLogic.getUserChannels(); // the channels the news tab has stored by now
		// Empties the cache folder but keeps it, so the later list().length > 0 can only pass on
		// pages this download wrote.
		FileUtil.deleteDirUninculeSelf(CacheTools.getNewsCacheDir());
		final Button button = (Button) settings.findViewById(R.id.set_download_btn);
		button.performClick();
		// Idling for 0 ms runs only work that is already posted, so the button shows the preparing
		// text before any download progress.
		TestBackend.idleFor(0);
		assertEquals("准备中", button.getText().toString());
		// The lambda idles 1000 ms before each look at the button, so the download moves on
		// between checks until the button reads done.
		TestBackend.await("offline download done", () -> {
			TestBackend.idleFor(1000);
			return "完成".equals(button.getText().toString());
		});
		assertTrue(CacheTools.getNewsCacheDir().list().length > 0);
		assertEquals(-1, OfflineTask.getInstance().getProgress());
	}

	@Test
	public void offlineDownloadGoesOnPastNewsItCannotCache() throws Exception {
		Setting_Activity settings = open();
		DBChannelLogic.getUserChannels(); // the channels the news tab has stored by now
		File dir = CacheTools.getNewsCacheDir();
		// Unlike the helper used in the test above, this removes the folder itself, leaving the
		// path free for the plain file below.
		FileUtil.deleteDirInculeSelf(dir);
		new FileOutputStream(dir).close(); // no folder can be made there, as on a full or read-only card
		final Button button = (Button) settings.findViewById(R.id.set_download_btn);
		button.performClick();
		// The test passes only if the button still reaches done although no news page can be
		// written to the cache.
		TestBackend.await("offline download done", () -> {
			TestBackend.idleFor(1000);
			return "完成".equals(button.getText().toString());
		});
		// Removes the blocking file so later tests can make the cache folder again.
		dir.delete();
	}

	@Test
	public void clearingTheImageCacheEmptiesIt() throws Exception {
		File image = new File(WGApplication.getImageCacheDir(), "cached");
		FileOutputStream out = new FileOutputStream(image);
		// 1536 bytes is 1.5 × 1024, which the size label must show as "1.50KB".
		out.write(new byte[1536]);
		out.close();
		Setting_Activity settings = open();
		final TextView size = (TextView) settings.findViewById(R.id.cache_size);
		// The size is filled in after the screen opens, so the test waits for the label instead of
		// reading it at once.
		TestBackend.await("cache size", () -> "1.50KB".equals(size.getText().toString()));
		settings.findViewById(R.id.set_clean).performClick();
		// No idling happens after the click, so deleting the file, resetting the label to "0B" and
		// the toast must all happen during the click itself.
		assertFalse(image.exists());
		assertEquals("0B", size.getText().toString());
		assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutPageShowsTheBundledPage() {
		Setting_Activity settings = open();
		settings.findViewById(R.id.set_about).performClick();
		// getNextStartedActivity() hands back the intent the tap started; the about screen is then
		// built from that same intent.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutWG_Activity.class.getName(), next.getComponent().getClassName());
		AboutWG_Activity about = Robolectric.buildActivity(AboutWG_Activity.class, next).setup().get();
		WebView web = (WebView) about.findViewById(R.id.web_about);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void readAloudSettingsChooseChannelAndTimeAndScheduleTheTimer() throws Exception {
		// Created before the settings screen, so the timer that the read settings schedule can be
		// read from this service.
		TTSService service = Robolectric.buildService(TTSService.class).create().get();
		Setting_Activity settings = open();
		settings.findViewById(R.id.set_read).performClick();
		ReadSetting_Activity read = Robolectric.buildActivity(ReadSetting_Activity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

		read.findViewById(R.id.reading_channl).performClick();
		Readchannl_Activity channels = Robolectric.buildActivity(Readchannl_Activity.class, shadowOf(read).getNextStartedActivity()).setup().get();
		ListView list = (ListView) channels.findViewById(R.id.channel_listview);
		TestBackend.idleFor(100);
		int sports = -1;
		// Scans only the laid-out child rows for the sports channel text; sports keeps the index
		// of the matching row.
		for (int i = 0; i < list.getChildCount(); i++)
			if ("体育".equals(((TextView) list.getChildAt(i).findViewById(R.id.channel_text)).getText().toString()))
				sports = i;
		list.performItemClick(list.getChildAt(sports), sports, 0);
		TestBackend.idleFor(100);
		assertEquals(4, ShareTools.getReadChannelId());
		assertEquals(View.VISIBLE, list.getChildAt(sports).findViewById(R.id.checkImage).getVisibility());
		// Checks another row (row 1 if sports is row 0, otherwise row 0), so only the picked
		// channel carries the check mark.
		assertEquals(View.INVISIBLE, list.getChildAt(sports == 0 ? 1 : 0).findViewById(R.id.checkImage).getVisibility());

		// Two hours ahead, wrapping at midnight: at 23:40 this gives (23 + 2) % 24 = 1.
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		read.findViewById(R.id.reading_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, 30);
		// Pressing the positive button fires the picker's set listener, which stores the hour and
		// minute.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(hour, ShareTools.getReadHour());
		assertEquals(30, ShareTools.getReadMinute());

		read.findViewById(R.id.set_read).performClick();
		assertTrue(ShareTools.getReadEnable());
		assertEquals(R.drawable.set_choose_sel, background(read.findViewById(R.id.set_read)));
		// Expected next run: today at hour:30:00, moved to tomorrow if that is already past. At
		// 23:40 with hour 1, today's 01:30 has passed, so tomorrow's 01:30 is expected; at 10:00
		// with hour 12, today's 12:30 stands.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, 30);
		next.set(Calendar.SECOND, 0);
		if (next.getTimeInMillis() < System.currentTimeMillis())
			next.add(Calendar.DATE, 1);
		long scheduled = TTSServiceTest.nextRun(service);
		// Compared in whole seconds because the milliseconds of next are never zeroed.
		assertEquals(next.getTimeInMillis() / 1000, scheduled / 1000);

		// Tapping this other view turns the same setting off, so both views drive one toggle.
		read.findViewById(R.id.reading_open).performClick();
		assertFalse(ShareTools.getReadEnable());
		assertEquals(R.drawable.set_choose_nor, background(read.findViewById(R.id.set_read)));
	}

	@Test
	public void updateCheckSaysThereIsNoneAndFeedbackOpens() {
		Setting_Activity settings = open();
		settings.findViewById(R.id.set_update).performClick();
		// The progress toast appears on the tap; the result toast and label only appear after the
		// posted work runs.
		assertEquals("正在更新...", ShadowToast.getTextOfLatestToast());
		TestBackend.idleFor(0);
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		assertEquals("最新", ((TextView) settings.findViewById(R.id.set_update_text)).getText().toString());
		UmengUpdateAgent.setUpdateListener(null); // the stand-in keeps it for the JVM, not just this process

		// The count is read before the tap, so the check holds whatever earlier tests left in it.
		int feedbacks = FeedbackAgent.started;
		settings.findViewById(R.id.set_feed).performClick();
		assertEquals(feedbacks + 1, FeedbackAgent.started);
	}

	@Test
	public void logOutReturnsToTheDeviceUserAndTheLoginButtons() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// The MeTabTest helpers open the me tab and sign in through Tencent Weibo, so the user id
		// read next belongs to that social login.
		View me = MeTabTest.openMeTab(controller);
		MeTabTest.signInWithTencentWeibo(controller.get(), me);
		final String snsUserId = ShareTools.getUserId();

		me.findViewById(R.id.me_setting).performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// Pausing mirrors the main screen leaving the foreground while settings is open; resume()
		// below runs onResume again so the me tab refreshes.
		controller.pause();
		Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class, intent).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.logout).getVisibility());
		settings.findViewById(R.id.logout).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		assertFalse(ShareTools.getUserInfo().isOauthed());
		assertFalse(WGSocialService.getSocialService(settings).isOauthed(ShareMedia.tencent));
		// After log-out a device user is signed in later, so the test waits for a non-empty user
		// id and then checks that it differs from the social one.
		TestBackend.await("device user login", () -> !ShareTools.getUserId().isEmpty());
		assertNotEquals(snsUserId, ShareTools.getUserId());

		controller.resume();
		assertEquals(View.VISIBLE, me.findViewById(R.id.lin_login).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.lin_user_info).getVisibility());
	}

	@Test
	public void shareAtCollectAndPushTogglesAreStored() {
		Setting_Activity settings = open();
		assertEquals(R.drawable.set_choose_sel, background(settings.findViewById(R.id.set_collect)));
		// Tapping the row layout turns the setting off, and tapping the icon itself turns it back
		// on, so both views toggle.
		settings.findViewById(R.id.set_collect_lay).performClick();
		assertFalse(ShareTools.getShareAtCollect());
		assertEquals(R.drawable.set_choose_nor, background(settings.findViewById(R.id.set_collect)));
		settings.findViewById(R.id.set_collect).performClick();
		assertTrue(ShareTools.getShareAtCollect());

		settings.findViewById(R.id.set_push_lay).performClick();
		assertFalse(ShareTools.getPushAble());
		assertEquals(R.drawable.set_choose_nor, background(settings.findViewById(R.id.set_push)));
		// stopPush sets JPushInterface.stopped and resumePush clears it, so the flag shows which
		// call the toggle made.
		assertTrue(JPushInterface.stopped);
		settings.findViewById(R.id.set_push).performClick();
		assertTrue(ShareTools.getPushAble());
		assertFalse(JPushInterface.stopped);
	}
}
