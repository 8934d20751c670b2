/*
 * These Robolectric tests drive MainActivity's news channel pages against the TestBackend server.
 * They start screens, wait for asynchronous replies with TestBackend.await and move the looper
 * clock forward with TestBackend.idleFor. Touch input is built from synthetic MotionEvents, so
 * gestures pass through the real view dispatch. Assertions check what the lists, banner flipper,
 * popups and toasts show against the local database (the DB*Logic classes) and against what the
 * server answers when asked directly through ask. The network helpers route every connection
 * either through a local HttpServer or through a loopback port with nothing listening, and
 * tearDown puts the JVM's own proxy selector back.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.BannerEntity;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBBannerLogic;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.ui.adapter.NewsAdapter;
import com.belrerex.android.ui.fragment.NewsShow_Fragment;
import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
	/**
	 * Captured once, at class load, before any test replaces the default selector. Both online and
	 * tearDown restore this value, so each test begins with the JVM's real proxy setup even after
	 * a test has switched to a proxy or gone offline.
	 */
	static final ProxySelector JVM_PROXIES = ProxySelector.getDefault();
	/** The stand-in's banners in order: the topic, then two news. */
	private static final String[] BANNERS = { "城市绿道专题", "夏季音乐节公布首批演出名单", "骑行绿道一日游路线推荐" };
	/**
	 * The colour the tests expect for the title of a news item that has already been opened. It is
	 * compared as a packed int against TextView.getCurrentTextColor.
	 */
	private static final int READ = Color.parseColor("#9A9A9A");

	@Before
	public void setUp() throws Exception {
		// The tables are cleared only after the backend is running. This way every test's first
		// MainActivity finds no cached channels, no hot-channel (76) news and no banners, and has
		// to fill its pages from the server.
		TestBackend.start();
		DBChannelLogic.clearChannels();
		// Only category 76, the hot channel the tests open by default, is emptied here. Tests that
		// use another channel clear it themselves.
		DBNewsLogic.clearNewsByCategory(76);
		DBBannerLogic.getBannerDao().deleteAll();
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(JVM_PROXIES);
	}

	@Test
	public void serverChannelsBecomeTabsAndSwitchingLoadsThatChannel() throws Exception {
		// The server is told the user's channels are 76, 4 and 30 through the app's own request
		// path, before any activity exists.
		Map<String, String> params = new HashMap<String, String>();
		params.put("category", "[{\"id\":76},{\"id\":4},{\"id\":30}]");
		ask(r -> RemoteLogic.requestForword(RemoteApi.Command.USER_SET_NEWS_CATEGORY, params, r));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first screen still shows six tabs, because the new channel set reaches the database
		// only after the asynchronous sync that the next line waits for.
		assertEquals(6, navTitles(main).size());
		TestBackend.await("channels synced", () -> DBChannelLogic.getUserChannels().size() == 3);

		// A second MainActivity is built from the synced channel table, so its tabs now follow the
		// server's order.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList("热点", "体育", "旅游"), navTitles(main));
		((ViewGroup) main.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		// The sports list is looked up by channel id 4, not by tab position. Its first row is then
		// checked against the server's data.
		final ListView sports = list(main, 4);
		TestBackend.await("sports news", () -> news(sports).getCount() == 3);
		assertEquals("城市马拉松报名人数创新高", title(sports, 0));
	}

	@Test
	public void pullDownReportsNewCountAndPullUpReportsNoMore() throws Exception {
		// Emptying channel 2 makes every item of the first load count as new, which gives the
		// count of 4 in the refresh notice.
		DBNewsLogic.clearNewsByCategory(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		final View page = page(main, 2);
		final ListView list = list(main, 2);
		TestBackend.await("entertainment news", () -> news(list).getCount() == 4);
		final TextView notice = (TextView) page.findViewById(R.id.tv_popu_fresh);
		assertEquals("为您更新了4条内容", notice.getText().toString());
		// After 1500 ms on the clock the refresh notice is expected to have hidden itself again.
		TestBackend.idleFor(1500);
		assertEquals(View.GONE, page.findViewById(R.id.list_popu_fresh).getVisibility());

		// A pull-down must report that nothing is new, and a pull-up must show the no-more toast
		// without changing the count of 4.
		pull(list, true);
		TestBackend.await("refresh notice", () -> "暂无更新内容".equals(notice.getText().toString()));
		pull(list, false);
		TestBackend.await("no more toast", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, news(list).getCount());
	}

	@Test
	public void tappingNewsOpensDetailAndTitleTurnsGreyOnReturn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = list(main, 76);
		TestBackend.await("hot news", () -> news(hot).getCount() > 0);
		// Skips rows already shown as read, so the colour change checked at the end comes from
		// this visit. For example, if rows 0 and 1 are grey, the test opens row 2.
		int i = 0;
		while (rowTitle(hot, i).getCurrentTextColor() == READ)
			i++;
		NewsEntity item = (NewsEntity) news(hot).getItem(i);
		// ListView positions count header views first, while getChildAt counts from the first
		// visible row. With one header, i = 2 and the first visible position 0, the click goes to
		// position 3 and child 3.
		int pos = hot.getHeaderViewsCount() + i;
		hot.performItemClick(hot.getChildAt(pos - hot.getFirstVisiblePosition()), pos, hot.getItemIdAtPosition(pos));

		// The detail Intent must carry the clicked item's id, title, source, creation time and its
		// index within the adapter.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(item.getId().intValue(), detail.getIntExtra("newsId", -1));
		assertEquals(item.getTitle(), detail.getStringExtra("newsTitle"));
		assertEquals(item.getSource(), detail.getStringExtra("newsSource"));
		assertEquals(item.getCreateTime().longValue(), detail.getLongExtra("newsCreateTime", -1));
		assertEquals(i, detail.getIntExtra("curPos", -1));
		NewsDetailActivity opened = NewsDetailTest.open(detail).get();
		// Collecting from the detail screen's more popup must be confirmed by a toast before the
		// test returns to the list.
		NewsDetailTest.more(opened, R.id.new_details_more).findViewById(R.id.new_details_collect).performClick();
		TestBackend.await("favourited", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		opened.findViewById(R.id.new_details_back).performClick();
		// Robolectric does not deliver activity results by itself. This hands the detail's result
		// code and Intent to MainActivity, after which the row is expected to be grey and its
		// long-press popup to show it as collected.
		shadowOf(main).receiveResult(detail, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		TestBackend.idleFor(100);
		assertEquals(READ, rowTitle(hot, i).getCurrentTextColor());
		assertEquals("已收藏", popupText(longPress(hot, i), R.id.collect_popup_txt));
	}

	@Test
	public void notInterestedInDetailRemovesTheRowOnReturn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = list(main, 76);
		TestBackend.await("hot news", () -> news(hot).getCount() > 1);
		int count = news(hot).getCount();
		String title = title(hot, 1);
		int pos = hot.getHeaderViewsCount() + 1;
		hot.performItemClick(hot.getChildAt(pos - hot.getFirstVisiblePosition()), pos, hot.getItemIdAtPosition(pos));
		Intent detail = shadowOf(main).getNextStartedActivity();
		// Here the detail screen is built straight from the Intent, and its more popup is reached
		// through popup().
		NewsDetailActivity opened = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		opened.findViewById(R.id.new_details_more).performClick();
		popup().getContentView().findViewById(R.id.new_detail_nointer).performClick();
		opened.findViewById(R.id.new_details_back).performClick();
		// After the result arrives, the list must have lost exactly the not-interested row, found
		// by its title.
		shadowOf(main).receiveResult(detail, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		assertEquals(count - 1, news(hot).getCount());
		assertFalse(titles(hot).contains(title));
	}

	@Test
	public void longPressCollectTogglesServerAndLocalFavourite() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = list(main, 76);
		TestBackend.await("hot news", () -> news(hot).getCount() > 0);
		final NewsEntity item = (NewsEntity) news(hot).getItem(0);
		// The popup text reflects the current favourite state. The toast after the tap is checked
		// at once, while the local and server state are polled until both agree.
		assertEquals("收藏", popupText(longPress(hot, 0), R.id.collect_popup_txt));
		popup().getContentView().findViewById(R.id.collect_popup).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		// serverCollectStatus reports "1" for collected and "0" for not collected. Both the
		// database and the server must change before the test goes on.
		TestBackend.await("collected", () -> DBNewsLogic.checkNewsCollect(item) && "1".equals(serverCollectStatus(item.getId())));

		assertEquals("已收藏", popupText(longPress(hot, 0), R.id.collect_popup_txt));
		popup().getContentView().findViewById(R.id.collect_popup).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		TestBackend.await("uncollected", () -> !DBNewsLogic.checkNewsCollect(item) && "0".equals(serverCollectStatus(item.getId())));
	}

	@Test
	public void dislikeRemovesRowUndoRestoresItAndAfterThreeSecondsServerDropsIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View page = page(main, 76);
		final ListView hot = list(main, 76);
		TestBackend.await("hot news", () -> news(hot).getCount() > 2);
		int count = news(hot).getCount();
		final NewsEntity item = (NewsEntity) news(hot).getItem(1);
		// The first dislike is undone at once. The row must come back at index 1 and the undo bar
		// must hide.
		longPress(hot, 1);
		popup().getContentView().findViewById(R.id.dislike_popup).performClick();
		assertEquals(count - 1, news(hot).getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.delete_layout).getVisibility());
		page.findViewById(R.id.dislike_cancel).performClick();
		assertEquals(count, news(hot).getCount());
		assertEquals(item.getTitle(), title(hot, 1));
		assertEquals(View.GONE, page.findViewById(R.id.delete_layout).getVisibility());

		// Waiting 3000 ms lets any timer left from the cancelled dislike run out before the next
		// two dislikes.
		TestBackend.idleFor(3000);
		longPress(hot, 1);
		popup().getContentView().findViewById(R.id.dislike_popup).performClick();
		// The second dislike comes 1000 ms after the first, while the first is still in its undo
		// window. Index 1 now holds the item that followed the first one.
		TestBackend.idleFor(1000);
		final NewsEntity next = (NewsEntity) news(hot).getItem(1);
		longPress(hot, 1);
		popup().getContentView().findViewById(R.id.dislike_popup).performClick();
		// After the second dislike's three seconds, both rows must be gone from the list and the
		// cache. Polling the server shows that neither dislike cancelled the other's commit.
		TestBackend.idleFor(3000);
		assertEquals(View.GONE, page.findViewById(R.id.delete_layout).getVisibility());
		assertEquals(count - 2, news(hot).getCount());
		List<Integer> cached = ids(DBNewsLogic.queryNewsByCategoryId(76));
		assertFalse(cached.contains(item.getId()) || cached.contains(next.getId()));
		TestBackend.await("server feed without both", () -> {
			List<String> ids = serverHotIds();
			return !ids.isEmpty() && !ids.contains(String.valueOf(item.getId())) && !ids.contains(String.valueOf(next.getId()));
		});
	}

	@Test
	public void undoneDislikeLeavesTheNextItsOwnUndoTime() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = page(main, 76);
		final ListView hot = list(main, 76);
		TestBackend.await("hot news", () -> news(hot).getCount() > 2);
		longPress(hot, 1);
		popup().getContentView().findViewById(R.id.dislike_popup).performClick();
		// The first dislike is undone, and 1500 ms later row 0 is disliked.
		page.findViewById(R.id.dislike_cancel).performClick();
		TestBackend.idleFor(1500);
		final NewsEntity second = (NewsEntity) news(hot).getItem(0);
		longPress(hot, 0);
		popup().getContentView().findViewById(R.id.dislike_popup).performClick();
		// At this point 3500 ms have passed since the undone dislike but only 2000 ms since the
		// new one. The bar must still be visible, so the cancelled timer must not close the new
		// undo window early.
		TestBackend.idleFor(2000);
		assertEquals(View.VISIBLE, page.findViewById(R.id.delete_layout).getVisibility());
		// This brings the total to 3500 ms after the second dislike, by which time the server feed
		// must have dropped that item.
		TestBackend.idleFor(1500);
		TestBackend.await("server feed without it", () -> {
			List<String> ids = serverHotIds();
			return !ids.isEmpty() && !ids.contains(String.valueOf(second.getId()));
		});
	}

	@Test
	public void bannerRotatesFlingsAndOpensTopicOrNews() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View page = page(main, 76);
		final ViewFlipper flipper = (ViewFlipper) page.findViewById(R.id.viewflipper_guide);
		// The flipper's children must follow BANNERS in order, so the displayed child's index
		// selects the expected title.
		TestBackend.await("banners", () -> flipper.getChildCount() == 3);
		assertEquals(View.VISIBLE, ((View) flipper.getParent()).getVisibility());
		final int shown = flipper.getDisplayedChild();
		assertEquals(BANNERS[shown], bannerTitle(page));
		// Within 3000 ms the flipper must have turned on its own, and the title view must have
		// followed.
		TestBackend.idleFor(3000);
		assertTrue(flipper.getDisplayedChild() != shown);
		assertEquals(BANNERS[flipper.getDisplayedChild()], bannerTitle(page));

		// There are three banners, so at most three right swipes reach child 0. The loop stops as
		// soon as child 0 is shown.
		for (int i = 0; i < 3 && flipper.getDisplayedChild() != 0; i++)
			swipe(main, flipper, -1);
		assertEquals(0, flipper.getDisplayedChild());
		// Child 0 is the topic banner. It opens the topic screen with BannerEntity id 1, while
		// child 2 is a news banner that opens news 131.
		tap(main, flipper);
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicNews_Activity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, ((BannerEntity) topic.getSerializableExtra("topicItem")).getId().intValue());

		swipe(main, flipper, 1);
		swipe(main, flipper, 1);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(BANNERS[2], bannerTitle(page));
		tap(main, flipper);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(131, detail.getIntExtra("newsId", -1));
		assertEquals(BANNERS[2], detail.getStringExtra("newsTitle"));
	}

	@Test
	public void hotPageRecreatedByThePagerHasNoDuplicatesAndOpensTheBannerShown() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = list(main, 76);
		final ViewFlipper flipper = (ViewFlipper) page(main, 76).findViewById(R.id.viewflipper_guide);
		TestBackend.await("hot news and banners", () -> news(hot).getCount() > 0 && flipper.getChildCount() == 3);
		final List<Integer> shown = ids(hot);
		TestBackend.await("hot news cached", () -> ids(DBNewsLogic.queryNewsByCategoryId(76)).containsAll(shown));
		// The banner is moved to child 1 before the pager swipes.
		for (int i = 0; i < 3 && flipper.getDisplayedChild() != 1; i++)
			swipe(main, flipper, 1);
		assertEquals(1, flipper.getDisplayedChild());
		View pager = main.findViewById(R.id.news_viewpager);
		// Two pages away and two back make the pager destroy and recreate the hot page's view,
		// which the check against hot below confirms.
		swipePage(main, pager, 1);
		swipePage(main, pager, 1);
		swipePage(main, pager, -1);
		swipePage(main, pager, -1);
		TestBackend.idleFor(500);
		final View page = page(main, 76);
		final ListView again = list(main, 76);
		final ViewFlipper banners = (ViewFlipper) page.findViewById(R.id.viewflipper_guide);
		assertTrue(again != hot);
		TestBackend.await("banners again", () -> banners.getChildCount() == 3);
		// The recreated list must show the same ids in the same order, so reloading from the cache
		// and then the server must not add duplicates.
		assertEquals(shown, ids(again));
		String banner = bannerTitle(page);
		tap(main, banners);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The banner shown after recreation may be either the topic or a news item, so the check
		// follows whichever extra the Intent carries.
		if (next.hasExtra("topicItem"))
			assertEquals(banner, ((BannerEntity) next.getSerializableExtra("topicItem")).getTitle());
		else
			assertEquals(banner, next.getStringExtra("newsTitle"));
	}

	@Test
	public void cachedListAndBannersShownOfflineOnNextStart() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView hot = list(first.get(), 76);
		TestBackend.await("hot news", () -> news(hot).getCount() > 0);
		final List<Integer> shown = ids(hot);
		// The cache must equal the shown list before the first screen is destroyed, so the offline
		// start has exactly that list to show.
		TestBackend.await("hot news cached", () -> ids(DBNewsLogic.queryNewsByCategoryId(76)).equals(shown));
		first.pause().stop().destroy();

		offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = page(main, 76);
		assertEquals(shown, ids(list(main, 76)));
		assertEquals(3, ((ViewFlipper) page.findViewById(R.id.viewflipper_guide)).getChildCount());
		// Offline, the refresh must fail with a toast, while the cached list stays visible and the
		// error view stays hidden.
		TestBackend.await("failed refresh", () -> "您的网络不太好，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.news_refresh_list).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.news_content_error).getVisibility());
	}

	@Test
	public void hotRowShowsItsTagTextInARowAnAddressNewsHadShown() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View page = page(main, 76);
		final ListView hot = list(main, 76);
		TestBackend.await("hot news", () -> ids(hot).contains(101) && ids(hot).contains(127));
		int at = ids(hot).indexOf(101);
		// Each loop dislikes the row right after 101 and waits 3000 ms so the removal commits.
		// This repeats until 127 directly follows 101.
		while (ids(hot).indexOf(127) > at + 1) {
			// setSelection scrolls row at onto the screen, because longPress and getChildAt can
			// only reach rows that are currently visible children.
			hot.setSelection(hot.getHeaderViewsCount() + at);
			TestBackend.idleFor(100);
			longPress(hot, at + 1);
			popup().getContentView().findViewById(R.id.dislike_popup).performClick();
			TestBackend.idleFor(3000);
		}
		hot.setSelection(hot.getHeaderViewsCount() + at);
		TestBackend.idleFor(100);
		// Disliking 101 and undoing it makes the list rebind that item into a row view. Its tag
		// inside more_pic_lay must then be visible with the item's own text.
		longPress(hot, at);
		popup().getContentView().findViewById(R.id.dislike_popup).performClick();
		TestBackend.idleFor(100);
		page.findViewById(R.id.dislike_cancel).performClick();
		TestBackend.idleFor(100);
		TextView tag = (TextView) hot.getChildAt(hot.getHeaderViewsCount() + at - hot.getFirstVisiblePosition())
				.findViewById(R.id.more_pic_lay).findViewById(R.id.tag);
		assertEquals(View.VISIBLE, tag.getVisibility());
		assertEquals("热议", tag.getText().toString());
	}

	@Test
	public void collectTappedWhileAnotherIsPendingAnswersForTheTappedRow() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView hot = list(main, 76);
		TestBackend.await("hot news", () -> news(hot).getCount() > 1);
		final NewsEntity second = (NewsEntity) news(hot).getItem(1);
		longPress(hot, 1);
		popup().getContentView().findViewById(R.id.collect_popup).performClick();
		// The second row is collected first, with its request answered, so it starts this test in
		// the collected state.
		TestBackend.await("collected", () -> DBNewsLogic.checkNewsCollect(second));
		// a slow network: the next collect stays unanswered until the queue starts again
		RequestQueue queue = WGApplication.getInstance().getRequestQueue();
		queue.stop();
		longPress(hot, 0);
		popup().getContentView().findViewById(R.id.collect_popup).performClick();
		// The tapped row 0 must report collected, even though its request is held. Row 1, tapped
		// next, must report uncollected and must not take row 0's pending state.
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		longPress(hot, 1);
		popup().getContentView().findViewById(R.id.collect_popup).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		// Restarts the queue so the held request is sent.
		queue.start();
	}

	@Test
	public void bannersStopTurningWhenTheScreenIsClosed() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final ViewFlipper flipper = (ViewFlipper) page(c.get(), 76).findViewById(R.id.viewflipper_guide);
		TestBackend.await("banners", () -> flipper.getChildCount() == 3);
		// The clock then runs for 6500 ms, more than twice the 3000 ms in which a turn was seen in
		// the rotation test, and the displayed banner must not change.
		c.pause().stop().destroy();
		int shown = flipper.getDisplayedChild();
		TestBackend.idleFor(6500);
		assertEquals(shown, flipper.getDisplayedChild());
	}

	@Test
	public void firstLoadAnsweredByAPortalPageShowsTheErrorView() throws Exception {
		// Every request is answered with an HTML page and status 200 instead of JSON.
		HttpServer portal = portal();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			final View page = page(main, 76);
			// That reply on the first load must replace the loading view with the error view.
			TestBackend.await("error view", () -> page.findViewById(R.id.news_content_error).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, page.findViewById(R.id.news_content_loading).getVisibility());
		} finally {
			// Runs even when an assertion fails, so the proxy is stopped and the connected network
			// is back in place.
			online();
			portal.stop(0);
		}
	}

	@Test
	public void newsArriveThroughAServerThatCompressesItsReplies() throws Exception {
		HttpServer gzip = proxy(ex -> {
			// forwards to the stand-in, and compresses the reply when the request asks for gzip
			HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
			c.setRequestMethod(ex.getRequestMethod());
			if ("POST".equals(ex.getRequestMethod())) {
				c.setDoOutput(true);
				// The body is copied only for POST, the method the forwarded requests use to carry
				// data.
				c.getOutputStream().write(ex.getRequestBody().readAllBytes());
			}
			byte[] body = c.getInputStream().readAllBytes();
			String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
			if (accept != null && accept.contains("gzip")) {
				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
					out.write(body);
				}
				body = packed.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// The length is taken after any compression, because the sent Content-Length must
			// match the bytes written.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			final ListView hot = list(main, 76);
			// Passes only if the app's requests can read gzip-encoded replies.
			TestBackend.await("hot news", () -> news(hot).getCount() > 0);
		} finally {
			online();
			gzip.stop(0);
		}
	}

	/**
	 * Reads the banner title view of a channel page.
	 */
	static String bannerTitle(View page) {
		return ((TextView) page.findViewById(R.id.viewfli_title)).getText().toString();
	}

	/** A tap on the view, dispatched from the window as the screen delivers it. */
	static void tap(Activity activity, View view) {
		// Position comes from window coordinates, because the events enter at the decor view and
		// travel down to the view's centre.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down at the same point, so it counts as a tap and not
		// as a drag.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Drags the pager by a whole page and lets go slowly: direction 1 shows the next page, -1 the previous one. */
	static void swipePage(Activity activity, View pager, int direction) {
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		float y = at[1] + pager.getHeight() - 20, from = at[0] + pager.getWidth() / 2f, dx = -direction * pager.getWidth() * 1.5f / 10;
		long t = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + i * dx, y, 0));
		// The finger is held still until 1000 ms before lifting, which leaves almost no velocity,
		// so the page change rests on the drag distance alone.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, from + 10 * dx, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, from + 10 * dx, y, 0));
		TestBackend.idleFor(100);
	}

	/** A horizontal fling across the view from the window: direction 1 swipes left (next), -1 right. */
	static void swipe(Activity activity, View view, int direction) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The gesture starts 100 px off centre and moves 5 steps of 40 px the opposite way. For
		// direction 1 it runs from centre+100 to centre-100 within 60 ms, fast enough to be a
		// fling.
		float y = at[1] + view.getHeight() / 2f, from = at[0] + view.getWidth() / 2f + direction * 100, dx = -direction * 40;
		long t = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + i * dx, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from + 5 * dx, y, 0));
	}

	/**
	 * Adapter ids in row order, without header views.
	 */
	static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < news(list).getCount(); i++)
			ids.add(((NewsEntity) news(list).getItem(i)).getId());
		return ids;
	}

	/**
	 * Ids of news loaded from the database, to compare with ids(ListView).
	 */
	static List<Integer> ids(List<NewsEntity> news) {
		List<Integer> ids = new ArrayList<Integer>();
		for (NewsEntity n : news)
			ids.add(n.getId());
		return ids;
	}

	/**
	 * Titles in adapter order, used to check that a removed item is gone.
	 */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < news(list).getCount(); i++)
			titles.add(title(list, i));
		return titles;
	}

	/** Takes the device off the network: no active network, and connections are refused. */
	public static void offline() throws IOException {
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		// Binding to port 0 takes a free port, and closing it leaves nothing listening there.
		// Every connection through this proxy is then refused, while a null active network covers
		// the app's own connectivity checks.
		ServerSocket socket = new ServerSocket(0);
		final Proxy closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort()));
		socket.close();
		useProxy(closed);
	}

	/** Sends every connection of this JVM through the proxy. */
	static void useProxy(final Proxy proxy) {
		// connectFailed does nothing, so a refused connection is not retried without the proxy.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	/** Puts the device behind a portal that answers every request with its own sign-in page. */
	public static HttpServer portal() throws IOException {
		return proxy(ex -> {
			// The body is encoded as UTF-8, matching the charset in the Content-Type header.
			byte[] body = "<html><body>请先登录</body></html>".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	/** Starts a server on this machine that every connection then goes through, as a proxy. */
	static HttpServer proxy(HttpHandler handler) throws IOException {
		// Port 0 lets the system choose a free loopback port, and getAddress then reports that
		// actual port for the proxy.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		useProxy(new Proxy(Proxy.Type.HTTP, server.getAddress()));
		return server;
	}

	/** Undoes {@link #offline()}. */
	public static void online() {
		ProxySelector.setDefault(JVM_PROXIES);
		// Restores a connected Wi-Fi network so the app's connectivity check passes again.
		shadowOf(connectivity()).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Presses row i of the list for as long as a long press takes; returns the popup then shown. */
	static PopupWindow longPress(ListView list, int i) {
		// The row is reached relative to the first visible position. Its centre is given in the
		// list's own coordinates, because the events are sent to the list directly.
		View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The clock runs past the tap timeout plus the long-press timeout, with 100 ms to spare,
		// so the list's pending long-press fires before the finger lifts.
		TestBackend.idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		return popup();
	}

	static PopupWindow popup() {
		// Robolectric records the latest popup window. Asserting that it is showing makes a
		// dismissed popup fail instead of being reused.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	static String popupText(PopupWindow popup, int id) {
		return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
	}

	/** The title view of row i as the list shows it. */
	static TextView rowTitle(ListView list, int i) {
		View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
		// A row can show one of three layouts. The title is taken from the visible one, with
		// title_m used when neither of the first two is visible.
		if (row.findViewById(R.id.news_lay).getVisibility() == View.VISIBLE)
			return (TextView) row.findViewById(R.id.news_title);
		if (row.findViewById(R.id.without_pic_lay).getVisibility() == View.VISIBLE)
			return (TextView) row.findViewById(R.id.title);
		return (TextView) row.findViewById(R.id.title_m);
	}

	/** collectStatus of the news as the server's detail answer gives it to this device's user. */
	static String serverCollectStatus(int newsId) throws Exception {
		// The reply's serverJson object carries collectStatus as a string, which callers compare
		// with "1" or "0".
		return ask(r -> NewsLogic.requestRelativeNews(newsId, 0, r)).getJSONObject("serverJson").getString("collectStatus");
	}

	/** Ids in this device user's hot feed as the server now gives it. */
	static List<String> serverHotIds() throws Exception {
		// Ids are returned as strings, so callers compare them through String.valueOf.
		JSONArray list = ask(r -> NewsLogic.requestNewsByCategory(76, "1", "0", "0", r)).getJSONArray("serverJson");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++)
			ids.add(list.getJSONObject(i).getString("id"));
		return ids;
	}

	/** Sends a request through the app's request path and waits for the reply. */
	static JSONObject ask(Consumer<ResponseAdapter> request) throws Exception {
		// An AtomicReference holds the reply, so a callback on another thread is seen by the
		// waiting poll.
		final AtomicReference<String> reply = new AtomicReference<String>();
		request.accept(new ResponseAdapter() {
			@Override
			public void onResponse(String response) {
				reply.set(response);
			}
		});
		TestBackend.await("reply", () -> reply.get() != null);
		return new JSONObject(reply.get());
	}

	/** Drags the list down from its top, or scrolls it to its end and drags it up from its bottom. */
	static void pull(ListView list, boolean fromTop) {
		View ptr = list;
		// The ListView sits inside a PullToRefreshListView, so the drag is sent to that ancestor,
		// which handles the pull.
		while (!(ptr instanceof PullToRefreshListView))
			ptr = (View) ptr.getParent();
		// For a pull-up, up to 30 upward drags bring the last row into view before the final drag
		// from the bottom. A pull-down skips this loop.
		for (int i = 0; i < 30 && !fromTop && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			drag(ptr, false);
		drag(ptr, fromTop);
	}

	private static void drag(View ptr, boolean down) {
		// The drag starts 10 px inside the top or bottom edge and moves 20 steps of 30 px, 600 px
		// in all, then the clock runs 500 ms for the release.
		float x = ptr.getWidth() / 2f, y = down ? 10 : ptr.getHeight() - 10, step = down ? 30 : -30;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
		TestBackend.idleFor(500);
	}

	static List<String> navTitles(MainActivity main) {
		ViewGroup nav = (ViewGroup) main.findViewById(R.id.rg_nav_content);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < nav.getChildCount(); i++)
			titles.add(((TextView) nav.getChildAt(i).findViewById(R.id.nav_item_title)).getText().toString());
		return titles;
	}

	static NewsAdapter news(ListView list) {
		// The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
		// NewsAdapter.
		return (NewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String title(ListView list, int i) {
		return ((NewsEntity) news(list).getItem(i)).getTitle();
	}

	static View page(MainActivity main, int channelId) {
		// Picks the NewsShow_Fragment whose navItem argument has the channel id and which
		// currently has a view, so fragments without a view are skipped.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof NewsShow_Fragment && ((NavigateItem) f.getArguments().getSerializable("navItem")).getId() == channelId && f.getView() != null)
				return f.getView();
		throw new AssertionError("no page for channel " + channelId);
	}

	static ListView list(MainActivity main, int channelId) {
		// getRefreshableView returns the inner ListView that holds the rows.
		return ((PullToRefreshListView) page(main, channelId).findViewById(R.id.news_refresh_list)).getRefreshableView();
	}
}
