/*
 * Tests the topic news screen, the source news screen a detail page opens, and reading a topic
 * aloud, all against the test backend. topicIntent() asks NewsLogic for the banners, takes the
 * first, checks that it is a topic banner and wraps it in the intent the screen reads as
 * "topicItem". Tests wait until the list adapter holds the topic's three news before acting, and
 * read rows and popups through NewsTabTest helpers. tearDown puts the network back online, so a
 * test that switches it off does not leak into the next one.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.entity.BannerEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.util.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicNewsTest {

	/**
	 * The three titles the backend gives for the topic, in list order; the reading tests index
	 * into it.
	 */
	private static final String[] TOPIC = { "滨江绿道全线贯通", "骑行绿道一日游路线推荐", "绿道驿站招募志愿者" };

	@Before
	public void setUp() {
		TestBackend.start();
	}

	@After
	public void tearDown() {
		NewsTabTest.online();
	}

	@Test
	public void topicListLoadsAndBackArrowFinishes() throws Exception {
		TopicNews_Activity topic = Robolectric.buildActivity(TopicNews_Activity.class, topicIntent()).setup().get();
		assertEquals("专题", ((TextView) topic.findViewById(R.id.special_text)).getText().toString());
		final ListView list = list(topic);
		// The list loads after the screen opens, so the test waits for all three news before
		// reading titles.
		TestBackend.await("topic news", () -> NewsTabTest.news(list).getCount() == 3);
		assertEquals(Arrays.asList(TOPIC), NewsTabTest.titles(list));
		topic.findViewById(R.id.special_back).performClick();
		assertTrue(topic.isFinishing());
	}

	@Test
	public void offlineTopicWithoutCacheShowsErrorAndTapRetries() throws Exception {
		Intent intent = topicIntent();
		// Removes topic 1's cached rows so that, with the network off, the screen has nothing
		// stored to fall back on.
		DBNewsLogic.deleteNewsByTopicId(1);
		NewsTabTest.offline();
		TopicNews_Activity topic = Robolectric.buildActivity(TopicNews_Activity.class, intent).setup().get();
		// With no network and no cache, the error view replaces the default page.
		assertEquals(View.VISIBLE, topic.findViewById(R.id.special_error).getVisibility());
		assertEquals(View.GONE, topic.findViewById(R.id.special_default_page).getVisibility());

		NewsTabTest.online();
		// Tapping the error view retries the load, which now succeeds because the network is back.
		topic.findViewById(R.id.special_error).performClick();
		final ListView list = list(topic);
		TestBackend.await("topic news after retry", () -> NewsTabTest.news(list).getCount() == 3);
		assertEquals(Arrays.asList(TOPIC), NewsTabTest.titles(list));
	}

	@Test
	public void readingTheTopicAgainAfterItFinishedSpeaksAgain() throws Exception {
		TopicNews_Activity topic = Robolectric.buildActivity(TopicNews_Activity.class, topicIntent()).setup().get();
		final ListView list = list(topic);
		TestBackend.await("topic news", () -> NewsTabTest.news(list).getCount() == 3);
		// Two rounds, so the second shows that reading starts again after a completed pass.
		for (int round = 0; round < 2; round++) {
			topic.findViewById(R.id.reading_special).performClick();
			PopupWindow popup = NewsTabTest.popup();
			// Next is enabled at the start of each round, so a finished pass must not leave it
			// disabled.
			assertTrue("next disabled in round " + round, popup.getContentView().findViewById(R.id.next_news).isEnabled());
			// Idles up to 60 s in 1 s steps and stops early once reading closes the popup.
			for (int i = 0; i < 60 && popup.isShowing(); i++)
				TestBackend.idleFor(1000);
			assertFalse("still reading in round " + round, popup.isShowing());
			// The popup keeps the title it read last, which must be the topic's third news.
			assertEquals(TOPIC[2], ((TextView) popup.getContentView().findViewById(R.id.news_title_read)).getText().toString());
		}
	}

	@Test
	public void previousSkipsANewsWithoutTextAsNextDoes() throws Exception {
		TopicNews_Activity topic = Robolectric.buildActivity(TopicNews_Activity.class, topicIntent()).setup().get();
		final ListView list = list(topic);
		TestBackend.await("topic news", () -> NewsTabTest.news(list).getCount() == 3);
		// a picture news: the server sends it without detail text
		((NewsEntity) NewsTabTest.news(list).getItem(0)).setNewsDetail(null);
		// Reading must skip item 0, which now has no text, so the first title shown is TOPIC[1].
		topic.findViewById(R.id.reading_special).performClick();
		PopupWindow popup = NewsTabTest.popup();
		TestBackend.idleFor(0);
		assertEquals(TOPIC[1], NewsTabTest.popupText(popup, R.id.news_title_read));
		// Going back from item 1 would reach the textless item 0; it is skipped, so the title
		// stays at TOPIC[1].
		popup.getContentView().findViewById(R.id.previous_news).performClick();
		TestBackend.idleFor(0);
		assertEquals(TOPIC[1], NewsTabTest.popupText(popup, R.id.news_title_read));
		// Closes the popup so reading stops before the next test.
		popup.getContentView().findViewById(R.id.close_readpop).performClick();
	}

	@Test
	public void twoDislikesWithinTheUndoTimeBothLeaveTheCache() throws Exception {
		TopicNews_Activity topic = Robolectric.buildActivity(TopicNews_Activity.class, topicIntent()).setup().get();
		final ListView list = list(topic);
		TestBackend.await("topic news", () -> NewsTabTest.news(list).getCount() == 3);
		List<NewsEntity> disliked = new ArrayList<NewsEntity>();
		// Each round records item 0 and then dislikes it; after the first dislike the former item
		// 1 sits at position 0, so two different news are removed, 1000 ms apart.
		for (int i = 0; i < 2; i++) {
			disliked.add((NewsEntity) NewsTabTest.news(list).getItem(0));
			NewsTabTest.longPress(list, 0);
			NewsTabTest.popup().getContentView().findViewById(R.id.dislike_popup).performClick();
			TestBackend.idleFor(1000);
		}
		// A further 2000 ms lets the undo time pass, so both removals are committed: 3 - 2 = 1
		// news remains and neither disliked one is left in the topic's cache.
		TestBackend.idleFor(2000);
		assertEquals(1, NewsTabTest.news(list).getCount());
		List<Integer> cached = NewsTabTest.ids(DBNewsLogic.queryNewsByTopicId(1));
		assertFalse(cached.contains(disliked.get(0).getId()) || cached.contains(disliked.get(1).getId()));
	}

	@Test
	public void detailSourceOpensThatSourcesNewsWhoseItemsDoNotLinkBack() throws Exception {
		Intent news = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		news.putExtra("newsId", 131);
		news.putExtra("newsTitle", TOPIC[1]);
		news.putExtra("newsSource", "旅游天地");
		NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, news).setup().get();
		// Tapping the source area of the detail page opens the source news screen for "旅游天地".
		page.findViewById(R.id.detali_padding).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaSourceNews_Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("旅游天地", intent.getStringExtra("mediaSource"));
		MediaSourceNews_Activity media = Robolectric.buildActivity(MediaSourceNews_Activity.class, intent).setup().get();
		assertEquals("旅游天地", ((TextView) media.findViewById(R.id.special_text)).getText().toString());
		final ListView list = list(media);
		TestBackend.await("source news", () -> NewsTabTest.news(list).getCount() == 3);
		for (int i = 0; i < 3; i++)
			assertEquals("旅游天地", ((NewsEntity) NewsTabTest.news(list).getItem(i)).getSource());

		// The first news row comes after the header views; getChildAt takes a child index, so the
		// first visible position is subtracted.
		int pos = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		Intent detail = shadowOf(media).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(NewsTabTest.title(list, 0), detail.getStringExtra("newsTitle"));
		// The default is true, so an intent without the extra fails: news opened from a source
		// list must not link back to the source.
		assertFalse(detail.getBooleanExtra("sourceClickAble", true));
	}

	/**
	 * Both topic and source screens keep their list in a PullToRefreshListView under special_list;
	 * the inner ListView is returned.
	 */
	private static ListView list(BaseNewsActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.special_list)).getRefreshableView();
	}

	/** The intent the news tab's topic banner starts, with the topic banner the server gives. */
	private static Intent topicIntent() throws Exception {
		// ask() runs the banner request and returns its reply, whose serverJson array is parsed as
		// banners.
		String banners = NewsTabTest.ask(r -> NewsLogic.requestAdvNews(r)).getJSONArray("serverJson").toString();
		BannerEntity topic = GsonUtil.jsonToList(banners, Constance.TYPE_TOKEN_BANNER_LIST).get(0);
		assertEquals(1, topic.getBannerType().intValue());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicNews_Activity.class);
		intent.putExtra("topicItem", topic);
		return intent;
	}
}
