/*
 * Tests the recommend tab of MainActivity, opened with tab_rb_b. The personal feed loads 20 rows
 * and is stored under category 75. Pulling up adds older news until the server has no more. A
 * failed load shows an error view, and tapping it retries. setUp clears category 75 so the cache
 * check starts empty, and tearDown restores the network in case a test left it offline.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

	@Before
	public void setUp() {
		TestBackend.start();
		DBNewsLogic.clearNewsByCategory(75);
	}

	@After
	public void tearDown() {
		NewsTabTest.online();
	}

	@Test
	public void personalFeedLoadsIsCachedAs75AndPullUpAddsOlder() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_b).performClick();
		// The list is only found once the tab's content is attached, so it is awaited before
		// lookup.
		TestBackend.await("recommend tab", () -> main.findViewById(R.id.recommend_list) != null);
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.recommend_list)).getRefreshableView();
		TestBackend.await("personal feed", () -> NewsTabTest.news(list).getCount() == 20);
		TestBackend.await("feed cached", () -> DBNewsLogic.queryNewsByCategoryId(75).size() == 20);

		// First pull adds 20 older rows to reach 40; the second shows the end-of-data toast and
		// leaves the count at 40.
		NewsTabTest.pull(list, false);
		TestBackend.await("older news", () -> NewsTabTest.news(list).getCount() == 40);
		NewsTabTest.pull(list, false);
		TestBackend.await("no more toast", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(40, NewsTabTest.news(list).getCount());
	}

	@Test
	public void failedLoadShowsErrorViewAndTapRetries() throws Exception {
		NewsTabTest.offline();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_b).performClick();
		TestBackend.await("recommend tab", () -> main.findViewById(R.id.recommend_list) != null);
		final View error = main.findViewById(R.id.recommend_content_error);
		final View list = main.findViewById(R.id.recommend_list);
		// While the error view shows, the list is GONE; after going online, tapping the error
		// retries and swaps the two back.
		TestBackend.await("error view", () -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		NewsTabTest.online();
		error.performClick();
		final ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		TestBackend.await("feed after retry", () -> NewsTabTest.news(rows).getCount() == 20);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, error.getVisibility());
	}
}
