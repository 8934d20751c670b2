/*
 * Drives the read-aloud popup opened from MainActivity's list. The tests step it forward and back,
 * pause and resume it, let it finish a whole list, and install an offline voice pack. Each test
 * builds MainActivity, waits with TestBackend.await for list rows, clicks tts_reading, and reads
 * the popup's title through reading. List, popup, title and connectivity helpers come from
 * NewsTabTest. setUp clears stored channels so every test starts from the same channel state.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.tts.WGStorageUtils;
import com.belrerex.android.tts.WGTTSService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

	@Before
	public void setUp() {
		TestBackend.start();
		DBChannelLogic.clearChannels();
	}

	@Test
	public void readsTheListWithPauseNextPreviousAndClose() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Category 76 is the list read here; more than two rows are awaited so next and previous
		// have rows 0 and 1 to move between.
		final ListView hot = NewsTabTest.list(main, 76);
		TestBackend.await("hot news", () -> NewsTabTest.news(hot).getCount() > 2);
		main.findViewById(R.id.tts_reading).performClick();
		final PopupWindow popup = NewsTabTest.popup();
		assertEquals(NewsTabTest.title(hot, 0), reading(popup));
		// start_stop stays disabled until speaking begins, and exactly one speech statistic must
		// be reported for this reading.
		TestBackend.await("speaking", () -> popup.getContentView().findViewById(R.id.start_stop).isEnabled());
		TestBackend.await("reading counted", () -> TestBackend.statistics("speech").size() == 1);

		popup.getContentView().findViewById(R.id.next_news).performClick();
		assertEquals(NewsTabTest.title(hot, 1), reading(popup));
		popup.getContentView().findViewById(R.id.previous_news).performClick();
		assertEquals(NewsTabTest.title(hot, 0), reading(popup));

		// Pause check: after 10 s idle the title is still row 0, so a paused reading does not
		// advance; after resuming, the loop polls every 500 ms for up to 10 s (20 steps) until row
		// 1 shows.
		TestBackend.idleFor(100);
		popup.getContentView().findViewById(R.id.start_stop).performClick();
		TestBackend.idleFor(10000);
		assertEquals(NewsTabTest.title(hot, 0), reading(popup));
		popup.getContentView().findViewById(R.id.start_stop).performClick();
		for (int i = 0; i < 20 && reading(popup).equals(NewsTabTest.title(hot, 0)); i++)
			TestBackend.idleFor(500);
		assertEquals(NewsTabTest.title(hot, 1), reading(popup));

		// Closing hides the popup and stops the reading: ten more seconds leave the title on row
		// 1.
		popup.getContentView().findViewById(R.id.close_readpop).performClick();
		assertFalse(popup.isShowing());
		TestBackend.idleFor(10000);
		assertEquals(NewsTabTest.title(hot, 1), reading(popup));
	}

	@Test
	public void previousSkipsANewsWithoutTextAsNextDoes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = NewsTabTest.list(main, 76);
		TestBackend.await("hot news", () -> NewsTabTest.news(hot).getCount() > 2);
		// a picture news: the server sends it without detail text
		((NewsEntity) NewsTabTest.news(hot).getItem(0)).setNewsDetail(null);
		main.findViewById(R.id.tts_reading).performClick();
		PopupWindow popup = NewsTabTest.popup();
		assertEquals(NewsTabTest.title(hot, 1), reading(popup));
		popup.getContentView().findViewById(R.id.previous_news).performClick();
		assertEquals(NewsTabTest.title(hot, 1), reading(popup));
		popup.getContentView().findViewById(R.id.close_readpop).performClick();
	}

	@Test
	public void readingAgainAfterItFinishedSpeaksAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		// Category 2 is shown by the second navigation entry and has exactly four rows; a full
		// reading ends on row 3 with the popup closed by itself.
		final ListView list = NewsTabTest.list(main, 2);
		TestBackend.await("entertainment news", () -> NewsTabTest.news(list).getCount() == 4);
		// Two rounds prove a finished reading restarts from row 0 with next enabled, rather than
		// staying at the end.
		for (int round = 0; round < 2; round++) {
			main.findViewById(R.id.tts_reading).performClick();
			PopupWindow popup = NewsTabTest.popup();
			assertEquals(NewsTabTest.title(list, 0), reading(popup));
			assertTrue("next disabled in round " + round, popup.getContentView().findViewById(R.id.next_news).isEnabled());
			// Up to 60 one-second idles for the whole list to be spoken and the popup to close.
			for (int i = 0; i < 60 && popup.isShowing(); i++)
				TestBackend.idleFor(1000);
			assertFalse("still reading in round " + round, popup.isShowing());
			assertEquals(NewsTabTest.title(list, 3), reading(popup));
		}
	}

	@Test
	public void voicePackDownloadsAndUnpacksThenReadsWithoutANetwork() throws Exception {
		// External storage is marked mounted before the activity is built; the voice pack files
		// checked below live under WGStorageUtils directories.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = NewsTabTest.list(main, 76);
		TestBackend.await("hot news", () -> NewsTabTest.news(hot).getCount() > 2);
		// The active network is saved so it can be restored after the no-network case.
		NetworkInfo network = NewsTabTest.connectivity().getActiveNetworkInfo();
		shadowOf(NewsTabTest.connectivity()).setActiveNetworkInfo(null);
		// With no active network a toast is shown, yet the popup still opens, so it is closed
		// before the network is restored.
		main.findViewById(R.id.tts_reading).performClick();
		assertEquals("没有网络链接", ShadowToast.getTextOfLatestToast());
		NewsTabTest.popup().getContentView().findViewById(R.id.close_readpop).performClick();

		shadowOf(NewsTabTest.connectivity()).setActiveNetworkInfo(network);
		main.findViewById(R.id.tts_reading).performClick();
		final PopupWindow popup = NewsTabTest.popup();
		// down_lx is visible while the local engine is missing; clicking it downloads the pack,
		// and it turns GONE once done.
		final View download = popup.getContentView().findViewById(R.id.down_lx);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		TestBackend.await("voice pack", () -> download.getVisibility() == View.GONE);
		assertEquals("当前操作进度：离线资源文件下载完成", NewsTabTest.popupText(popup, R.id.down_lx_txt));
		// After unpacking, the common resource is a file, the downloaded resource.zip has been
		// removed, and the local engine check passes.
		assertTrue(WGStorageUtils.getIflytekCommonResource().isFile());
		assertFalse(new File(WGStorageUtils.getIflytekResourceDir(), "resource.zip").exists());
		assertTrue(WGTTSService.checkIflytekLocalEngineAvailable(main));
		popup.getContentView().findViewById(R.id.close_readpop).performClick();

		// Offline again: the local engine now reads, so the title still moves from row 0 to row 1
		// within 60 half-second steps.
		shadowOf(NewsTabTest.connectivity()).setActiveNetworkInfo(null);
		main.findViewById(R.id.tts_reading).performClick();
		PopupWindow offline = NewsTabTest.popup();
		for (int i = 0; i < 60 && reading(offline).equals(NewsTabTest.title(hot, 0)); i++)
			TestBackend.idleFor(500);
		assertEquals(NewsTabTest.title(hot, 1), reading(offline));
	}

	/** The title the read-aloud popup shows, once the main thread has caught up. */
	private static String reading(PopupWindow popup) {
		TestBackend.idleFor(0);
		return ((TextView) popup.getContentView().findViewById(R.id.news_title_read)).getText().toString();
	}
}
