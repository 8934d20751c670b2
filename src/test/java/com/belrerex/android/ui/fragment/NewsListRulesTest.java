/*
 * Feeds hand-built list replies straight into the listeners of two news pages of MainActivity and
 * checks both the shown list and the rows stored for that category. The hot page is the
 * NewsShow_Fragment whose navItem id is 76; the personal feed is the fragment tagged "1", stored
 * as category 75. Each reply is sent with mRefreshTag set to "1". setUp clears stored channels,
 * and tearDown clears both categories' rows so later tests start without them.
 */
package com.belrerex.android.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How a list reply is merged: isClear drops a channel's rows and cache, but not the personal feed's. */
@RunWith(RobolectricTestRunner.class)
public class NewsListRulesTest {

	@Before
	public void setUp() {
		TestBackend.start();
		DBChannelLogic.clearChannels();
	}

	@After
	public void tearDown() {
		DBNewsLogic.clearNewsByCategory(76);
		DBNewsLogic.clearNewsByCategory(75);
	}

	@Test
	public void isClearReplacesAChannelsRowsAndCacheButOnlyPrependsToThePersonalFeed() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final NewsShow_Fragment hot = hotPage(main);
		// Waits until the hot page has loaded news and its category holds at least as many rows as
		// are shown.
		TestBackend.await("hot news cached", () -> hot.entities.size() > 0 && DBNewsLogic.queryNewsByCategoryId(76).size() >= hot.entities.size());
		int before = hot.entities.size();

		hot.mRefreshTag = "1";
		// isClear 0 keeps the shown news and puts the new one first: before + 1 rows, id 9201 at
		// the top.
		hot.newsListener.onResponse(reply(0, 9201, 76));
		assertEquals(before + 1, hot.entities.size());
		assertEquals(9201, hot.entities.get(0).getId().intValue());
		TestBackend.await("new row cached", () -> ids(DBNewsLogic.queryNewsByCategoryId(76)).contains(9201));
		// isClear 1 replaces the list, leaving only 9202, and the category's cached rows must end
		// up equal to the shown ids.
		hot.newsListener.onResponse(reply(1, 9202, 76));
		assertEquals(1, hot.entities.size());
		assertEquals(9202, hot.entities.get(0).getId().intValue());
		TestBackend.await("cache holds only the new row", () -> ids(DBNewsLogic.queryNewsByCategoryId(76)).equals(ids(hot.entities)));

		main.findViewById(R.id.tab_rb_b).performClick();
		TestBackend.await("personal feed", () -> feed(main) != null && feed(main).entities.size() > 0);
		Tab_RecommendFragment feed = feed(main);
		int shown = feed.entities.size();
		feed.mRefreshTag = "1";
		// On the personal feed isClear 1 still only prepends: shown + 1 rows with 9203 first.
		feed.newsListener.onResponse(reply(1, 9203, 75));
		assertEquals(shown + 1, feed.entities.size());
		assertEquals(9203, feed.entities.get(0).getId().intValue());
		TestBackend.await("feed row cached", () -> ids(DBNewsLogic.queryNewsByCategoryId(75)).contains(9203));
	}

	/**
	 * Builds a one-news reply; reply(1, 9202, 76) gives isClear 1 and news 9202 titled "新闻9202" in
	 * category 76, created now.
	 */
	private static String reply(int isClear, int id, int categoryId) {
		return "{\"errorCode\":\"0\",\"msg\":\"\",\"isClear\":" + isClear + ",\"serverJson\":[{\"id\":" + id + ",\"title\":\"新闻" + id
				+ "\",\"categoryId\":" + categoryId + ",\"createTime\":" + System.currentTimeMillis() + ",\"source\":\"晨报\",\"newsDetail\":\"正文\"}]}";
	}

	private static List<Integer> ids(List<NewsEntity> news) {
		List<Integer> ids = new ArrayList<Integer>();
		for (NewsEntity n : news)
			ids.add(n.getId());
		return ids;
	}

	private static NewsShow_Fragment hotPage(MainActivity main) {
		// Searches the attached fragments for the hot page by its navItem id; the test fails if
		// none matches.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof NewsShow_Fragment && ((NavigateItem) f.getArguments().getSerializable("navItem")).getId() == 76)
				return (NewsShow_Fragment) f;
		throw new AssertionError("no hot page");
	}

	private static Tab_RecommendFragment feed(MainActivity main) {
		// Returns null until the tab has created its fragment, so the await above checks for null
		// first.
		return (Tab_RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("1");
	}
}
