package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.logic.db.DBChannelLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		final ListView hot = NewsTabTest.list(main, 76);
		TestBackend.await("hot news", () -> NewsTabTest.news(hot).getCount() > 2);
		main.findViewById(R.id.tts_reading).performClick();
		final PopupWindow popup = NewsTabTest.popup();
		assertEquals(NewsTabTest.title(hot, 0), reading(popup));
		TestBackend.await("speaking", () -> popup.getContentView().findViewById(R.id.start_stop).isEnabled());

		popup.getContentView().findViewById(R.id.next_news).performClick();
		assertEquals(NewsTabTest.title(hot, 1), reading(popup));
		popup.getContentView().findViewById(R.id.previous_news).performClick();
		assertEquals(NewsTabTest.title(hot, 0), reading(popup));

		TestBackend.idleFor(100);
		popup.getContentView().findViewById(R.id.start_stop).performClick();
		TestBackend.idleFor(10000);
		assertEquals(NewsTabTest.title(hot, 0), reading(popup));
		popup.getContentView().findViewById(R.id.start_stop).performClick();
		for (int i = 0; i < 20 && reading(popup).equals(NewsTabTest.title(hot, 0)); i++)
			TestBackend.idleFor(500);
		assertEquals(NewsTabTest.title(hot, 1), reading(popup));

		popup.getContentView().findViewById(R.id.close_readpop).performClick();
		assertFalse(popup.isShowing());
		TestBackend.idleFor(10000);
		assertEquals(NewsTabTest.title(hot, 1), reading(popup));
	}

	@Test
	public void readingAgainAfterItFinishedSpeaksAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		final ListView list = NewsTabTest.list(main, 2);
		TestBackend.await("entertainment news", () -> NewsTabTest.news(list).getCount() == 4);
		for (int round = 0; round < 2; round++) {
			main.findViewById(R.id.tts_reading).performClick();
			PopupWindow popup = NewsTabTest.popup();
			assertEquals(NewsTabTest.title(list, 0), reading(popup));
			for (int i = 0; i < 60 && popup.isShowing(); i++)
				TestBackend.idleFor(1000);
			assertFalse("still reading in round " + round, popup.isShowing());
			assertEquals(NewsTabTest.title(list, 3), reading(popup));
		}
	}

	/** The title the read-aloud popup shows, once the main thread has caught up. */
	private static String reading(PopupWindow popup) {
		TestBackend.idleFor(0);
		return ((TextView) popup.getContentView().findViewById(R.id.news_title_read)).getText().toString();
	}
}
