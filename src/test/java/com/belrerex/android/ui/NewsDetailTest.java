/*
 * Tests the news detail activity against the test backend. It covers page loading and its
 * fallbacks, hot comments with paging and likes, favourites, not-interested, font size, speech,
 * sharing and the picture viewer. fromList and open start the detail with the extras the news list
 * uses, and open returns only once the web view has been given a URL. Screens the detail starts,
 * such as the forward, picture viewer and media-source screens, are built by hand from the started
 * intents, and results are fed back with receiveResult.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.TestRequests;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGSocialService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.renn.rennsdk.RennService;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** The intent the news list starts the detail with. */
	static Intent fromList(int id, String title, String source, long createTime) {
		// curPos is fixed at 0, and newsCreateTime is passed through as given; the tests use 0, 1
		// or the current time.
		return new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("curPos", 0)
				.putExtra("newsId", id).putExtra("newsTitle", title).putExtra("newsSource", source)
				.putExtra("newsCreateTime", createTime);
	}

	/** Opens the detail and waits until newsDetail has set the page URL. */
	static ActivityController<NewsDetailActivity> open(Intent intent) throws Exception {
		// setup runs create through resume, and the await then holds until the web view has been
		// pointed at a URL.
		ActivityController<NewsDetailActivity> c = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
		TestBackend.await("news detail", () -> page(c.get()) != null);
		return c;
	}

	/**
	 * The title is 标题 followed by the id, and the current time serves as the creation time.
	 */
	static NewsDetailActivity open(int id, String source) throws Exception {
		return open(fromList(id, "标题" + id, source, System.currentTimeMillis())).get();
	}

	/**
	 * Reads the last URL the web view was asked to load. open waits for this to become non-null.
	 */
	static String page(WebActivity a) {
		return shadowOf(a.webview).getLastLoadedUrl();
	}

	static String host() {
		// The API host comes from the belrerex.api.host system property. Page URLs are expected as
		// that host plus pages/news/<id>.html.
		return System.getProperty("belrerex.api.host");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Taps picture pos of the page: its script calls picDetail.imageClick(pos), which the web view
	 * lets through only for a method marked @JavascriptInterface, and the page gets no activity.
	 */
	static void tapPageImage(WebActivity a, int pos) throws Exception {
		// picDetail is the object registered under that name on the web view, and it must not be
		// the activity itself.
		Object picDetail = shadowOf(a.webview).getJavascriptInterface("picDetail");
		assertFalse(picDetail instanceof Activity);
		// getMethod finds only public methods, so a non-public or renamed imageClick fails here
		// before the annotation check.
		Method imageClick = picDetail.getClass().getMethod("imageClick", int.class);
		assertNotNull(imageClick.getAnnotation(JavascriptInterface.class));
		imageClick.invoke(picDetail, pos);
	}

	/** Opens the more popup and returns its content. */
	static View more(WebActivity a, int button) {
		// Clicking the more button fills popup_more, and its content view is returned so callers
		// can click and read the items in it.
		a.findViewById(button).performClick();
		return a.popup_more.getContentView();
	}

	@Test
	public void detailShowsServerTimeCommentsRelatedNewsAndPage() throws Exception {
		NewsDetailActivity d = open(fromList(101, "夏季音乐节公布首批演出名单", "晨报", 0)).get();
		// The page URL is built from the news id, so id 101 gives host + pages/news/101.html.
		assertEquals(host() + "pages/news/101.html", page(d));
		assertEquals("夏季音乐节公布首批演出名单", text(d, R.id.detali_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.detali_time).getVisibility());
		assertTrue(text(d, R.id.detali_time).endsWith("前"));
		// new_detils_peak_num is the comment count: 3 for news 101, matching the three hot
		// comments awaited below.
		assertEquals("3", text(d, R.id.new_detils_peak_num));
		assertEquals(View.VISIBLE, d.findViewById(R.id.look).getVisibility());

		ListView hot = (ListView) d.findViewById(R.id.hot_review_listview);
		// Hot comments arrive separately from the page, so they are awaited. The first of the 3
		// rows shows 5 likes as 5赞.
		TestBackend.await("hot comments", () -> hot.getAdapter().getCount() == 3);
		assertEquals("hot comments shown", View.VISIBLE, hot.getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.hot_review_linearlayout).getVisibility());
		assertEquals("名单很强，已经定好闹钟抢票了。", text(hot.getChildAt(0), R.id.review_content));
		assertEquals("5赞", text(hot.getChildAt(0), R.id.zan_text));
		// Before any favouriting, the more popup's collect label reads 收藏.
		assertEquals("收藏", text(more(d, R.id.new_details_more), R.id.details_collect_text));

		ListView related = (ListView) d.findViewById(R.id.relat_read_list);
		assertEquals(View.VISIBLE, related.getVisibility());
		assertEquals("老电影修复版重回大银幕", text(related.getChildAt(0), R.id.relat_title));
		// Clicking the first related row starts the detail for news 102, passed as the newsId
		// extra.
		related.performItemClick(related.getChildAt(0), 0, 0);
		assertEquals(102, shadowOf(d).getNextStartedActivity().getIntExtra("newsId", 0));

		// default_page stays up until the chrome client reports progress 100; after that it is
		// hidden and the web view shown.
		assertEquals(View.VISIBLE, d.findViewById(R.id.default_page).getVisibility());
		shadowOf(d.webview).getWebChromeClient().onProgressChanged(d.webview, 100);
		assertEquals(View.GONE, d.findViewById(R.id.default_page).getVisibility());
		assertEquals(View.VISIBLE, d.webview.getVisibility());
	}

	@Test
	public void favouriteToggleIsKeptByTheServer() throws Exception {
		NewsDetailActivity d = open(104, "文娱周刊");
		View popup = more(d, R.id.new_details_more);
		popup.findViewById(R.id.new_details_collect).performClick();
		// The toast is awaited because the favourite request completes later. The popup label
		// changes to 已收藏 along with it.
		TestBackend.await("favourited", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(popup, R.id.details_collect_text));

		// A new activity for the same id must already show 已收藏, so the state has to come from the
		// server and not from the first activity.
		NewsDetailActivity again = open(104, "文娱周刊");
		popup = more(again, R.id.new_details_more);
		assertEquals("已收藏", text(popup, R.id.details_collect_text));
		popup.findViewById(R.id.new_details_collect).performClick();
		TestBackend.await("unfavourited", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收藏", text(popup, R.id.details_collect_text));
		// A third open after unfavouriting shows 收藏 again, so the removal reached the server too.
		assertEquals("收藏", text(more(open(104, "文娱周刊"), R.id.new_details_more), R.id.details_collect_text));
	}

	static boolean cached(int category, int id) {
		// Scans the local database rows stored for the category and returns true as soon as a row
		// with the id is found.
		for (NewsEntity n : DBNewsLogic.queryNewsByCategoryId(category))
			if (n.getId() == id)
				return true;
		return false;
	}

	@Test
	public void notInterestedIsAppliedOnLeaving() throws Exception {
		// Clearing category 76 first makes cached reflect only what this run's hot list stores.
		DBNewsLogic.clearNewsByCategory(76);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.news_refresh_list)).getRefreshableView();
		// The list adapter wraps the news adapter with headers. The wrapped adapter counts news
		// rows only, so its item 0 is the first news item.
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestBackend.await("hot news", () -> rows.getCount() > 2);
		int id = ((NewsEntity) rows.getItem(0)).getId(), shown = rows.getCount();
		TestBackend.await("hot news cached", () -> cached(76, id));
		// Position getHeaderViewsCount in the full list is that same first news row.
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

		NewsDetailActivity d = open(started.intent).get();
		// Marking not-interested only shows a toast here; the removal is applied when the detail
		// is left.
		more(d, R.id.new_details_more).findViewById(R.id.new_detail_nointer).performClick();
		assertEquals("不感兴趣，将减少该类文章的推荐", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.new_details_back).performClick();
		assertTrue(d.isFinishing());
		// Back finishes the detail with result code 2501. Feeding that code and the result intent
		// to main removes the row, so the count drops by one and item 0 has a different id.
		assertEquals(2501, shadowOf(d).getResultCode());
		shadowOf(main).receiveResult(started.intent, 2501, shadowOf(d).getResultIntent());
		assertEquals(shown - 1, rows.getCount());
		assertTrue(id != ((NewsEntity) rows.getItem(0)).getId());
		// The server feed for category 76, page 1, must stop containing "id":<id>, and the local
		// cache must lose the row as well.
		TestBackend.await("dropped from the feed", () -> !TestRequests.reply(l -> NewsLogic.requestNewsByCategory(76, "1", "0", "0", l))
				.contains("\"id\":" + id + ","));
		assertFalse("still cached for the list", cached(76, id));
	}

	@Test
	public void fontSizeChoiceIsSavedAndApplied() throws Exception {
		NewsDetailActivity d = open(102, "文娱周刊");
		// Default text zoom is 100. Picking the small font stores 14 as the font setting and sets
		// zoom 75, which a newly opened detail reads back.
		assertEquals(100, d.webview.getSettings().getTextZoom());
		more(d, R.id.new_details_more).findViewById(R.id.font_small).performClick();
		assertEquals("14", ShareTools.getNewsFontsize());
		assertEquals(75, d.webview.getSettings().getTextZoom());
		assertEquals(75, open(102, "文娱周刊").webview.getSettings().getTextZoom());
	}

	@Test
	public void sourceOpensMediaNewsAndLookOpensOriginal() throws Exception {
		NewsDetailActivity d = open(102, "文娱周刊");
		// The source line opens MediaSourceNews_Activity with the source name. look opens the same
		// page URL with ACTION_VIEW.
		d.findViewById(R.id.detali_padding).performClick();
		Intent media = shadowOf(d).getNextStartedActivity();
		assertEquals(MediaSourceNews_Activity.class.getName(), media.getComponent().getClassName());
		assertEquals("文娱周刊", media.getStringExtra("mediaSource"));
		d.findViewById(R.id.look).performClick();
		Intent look = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, look.getAction());
		assertEquals(host() + "pages/news/102.html", look.getDataString());
	}

	@Test
	public void readButtonSpeaksTheArticle() throws Exception {
		NewsDetailActivity d = open(103, "晨报");
		// Offline, the read button only shows a network-error toast; once online it toasts that
		// synthesis is under way.
		NewsTabTest.offline();
		d.findViewById(R.id.reading_detali).performClick();
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
		NewsTabTest.online();
		d.findViewById(R.id.reading_detali).performClick();
		assertEquals("语音合成中，请稍后", ShadowToast.getTextOfLatestToast());
		// While speaking, start is visible and stop hidden. After 20000 ms of idle the reading has
		// ended and the two swap back.
		TestBackend.await("speaking", () -> d.findViewById(R.id.reading_start_detali).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.reading_stop_detali).getVisibility());
		TestBackend.idleFor(20000);
		assertEquals(View.VISIBLE, d.findViewById(R.id.reading_stop_detali).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.reading_start_detali).getVisibility());
		// Exactly one speech statistic is recorded for the reading.
		TestBackend.await("reading counted", () -> !TestBackend.statistics("speech").isEmpty());
		assertEquals(1, TestBackend.statistics("speech").size());
	}

	@Test
	public void hotCommentsPageOnScrollAndAreLikedOnce() throws Exception {
		// Posting 21 comments to news 133 first makes the hot list span two pages: 20 rows, then 1
		// more.
		for (int i = 1; i <= 21; i++) {
			String content = "评论" + i;
			TestRequests.reply(l -> NewsLogic.requestAddComment(133, "错峰出游省钱攻略", content, l));
		}
		ActivityController<NewsDetailActivity> c = open(fromList(133, "错峰出游省钱攻略", "旅游天地", 1));
		NewsDetailActivity d = c.get();
		ListView hot = (ListView) d.findViewById(R.id.hot_review_listview);
		TestBackend.await("first page", () -> hot.getAdapter().getCount() == 20);
		ScrollView scroll = (ScrollView) d.findViewById(R.id.scrollview_detail);
		// Scrolling to the bottom of the content and sending a move event triggers the next page,
		// taking the count from 20 to 21.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		TestBackend.await("second page", () -> hot.getAdapter().getCount() == 21);

		View first = hot.getChildAt(0);
		String liked = text(first, R.id.review_content);
		assertEquals("0赞", text(first, R.id.zan_text));
		// The first like raises 0赞 to 1赞 after 100 ms of idle. A second tap on the same row only
		// toasts and leaves the count at 1.
		first.findViewById(R.id.zan_linearlayout).performClick();
		TestBackend.idleFor(100);
		assertEquals("1赞", text(hot.getChildAt(0), R.id.zan_text));
		hot.getChildAt(0).findViewById(R.id.zan_linearlayout).performClick();
		assertEquals("亲，您已赞过了哦!", ShadowToast.getTextOfLatestToast());
		assertEquals("1赞", text(hot.getChildAt(0), R.id.zan_text));

		// Once the server reports agreeNum 1 on page 1, pause and resume reload the comments, and
		// the first row must still be the liked comment at 1赞.
		TestBackend.await("like stored", () -> TestRequests.reply(l -> NewsLogic.requestNewsComment(133, 1, l)).contains("\"agreeNum\":\"1\""));
		c.pause().resume();
		TestBackend.await("reloaded", () -> hot.getVisibility() == View.VISIBLE);
		assertEquals(liked, text(hot.getChildAt(0), R.id.review_content));
		assertEquals("1赞", text(hot.getChildAt(0), R.id.zan_text));
	}

	@Test
	public void commentBarPostsCommentAndCountsIt() throws Exception {
		ActivityController<NewsDetailActivity> c = open(fromList(128, "绿道驿站招募志愿者", "晨报", 1));
		NewsDetailActivity d = c.get();
		// News 128 starts with no comments.
		assertEquals("0", text(d, R.id.new_detils_peak_num));
		d.findViewById(R.id.new_details_input_bg).performClick();
		ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		// The comment bar starts Forward_Activity with request code 1505, and the test builds that
		// activity from the same intent.
		assertEquals(1505, started.requestCode);
		Forward_Activity f = Robolectric.buildActivity(Forward_Activity.class, started.intent).setup().get();
		EditText content = (EditText) f.findViewById(R.id.et_content);
		f.findViewById(R.id.forward_send).performClick();
		// Sending with empty text is refused with a toast.
		assertEquals("亲，您不想说点什么吗?", ShadowToast.getTextOfLatestToast());
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < 140; i++)
			full.append('字');
		content.setText(full);
		content.setSelection(140);
		// The field holds at most 140 characters, so appending one more at position 140 leaves the
		// text unchanged.
		content.getText().append("多");
		assertEquals(full.toString(), content.getText().toString());

		content.setText("驿站的志愿者辛苦了");
		// Authorizing Renren on the forward screen makes the send also share the news link to
		// Renren.
		f.findViewById(R.id.aconut_renren).performClick();
		TestBackend.await("renren signed in", () -> WGSocialService.getSocialService(f).isOauthed(ShareMedia.renren));
		int shared = RennService.shared.size();
		f.findViewById(R.id.forward_send).performClick();
		TestBackend.await("comment posted", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		TestBackend.await("shared to renren", () -> RennService.shared.size() == shared + 1);
		// The shared link is the mobile page for id 128, not the API host URL the detail loads.
		assertEquals("http://m.newsportal.example/news/128.html", RennService.shared.get(shared).getUrl());
		assertTrue(f.isFinishing());
		// Forward finishes with 2500. The result is delivered while the detail is paused, and
		// resume then raises the count from 0 to 1 and lists the new comment first.
		assertEquals(2500, shadowOf(f).getResultCode());
		c.pause();
		shadowOf(d).receiveResult(started.intent, 2500, null);
		c.resume();
		assertEquals("1", text(d, R.id.new_detils_peak_num));
		ListView hot = (ListView) d.findViewById(R.id.hot_review_listview);
		TestBackend.await("comment listed", () -> hot.getVisibility() == View.VISIBLE);
		assertEquals("驿站的志愿者辛苦了", text(hot.getChildAt(0), R.id.review_content));
	}

	@Test
	public void shareToSinaSignsInSharesAndThenSharesEachCollect() throws Exception {
		NewsDetailActivity d = open(101, "晨报");
		d.findViewById(R.id.new_details_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The 100 ms idle lets the share grid lay out its children before they are read. There are
		// 6 targets, and position 2 is Sina Weibo.
		TestBackend.idleFor(100);
		GridView grid = (GridView) dialog.findViewById(R.id.gridView1);
		assertEquals(6, grid.getChildCount());
		assertEquals("新浪微博", text(grid.getChildAt(2), R.id.alert_share_tv));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Picking Sina dismisses the dialog, then signs in and posts the title plus the mobile
		// link as the latest status, counted once in the share statistics.
		assertFalse(dialog.isShowing());
		TestBackend.await("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(WGSocialService.getSocialService(d).isOauthed(ShareMedia.sina));
		String status = text(d, R.id.detali_title) + "http://m.newsportal.example/news/101.html";
		int posted = AsyncWeiboRunner.statuses.size();
		assertEquals(status, AsyncWeiboRunner.statuses.get(posted - 1));
		TestBackend.await("share counted", () -> TestBackend.statistics("share").size() == 1);

		// With Sina now authorized, favouriting posts the same status again and adds a second
		// share statistic whose infoId is 101.
		more(d, R.id.new_details_more).findViewById(R.id.new_details_collect).performClick();
		TestBackend.await("shared on collect", () -> AsyncWeiboRunner.statuses.size() == posted + 1);
		assertEquals(status, AsyncWeiboRunner.statuses.get(posted));
		TestBackend.await("share on collect counted", () -> TestBackend.statistics("share").size() == 2);
		assertEquals("101", TestBackend.statistics("share").get(1).get("infoId"));
	}

	@Test
	public void pageImageOpensPictureViewerThatCountsAndSwipes() throws Exception {
		NewsDetailActivity d = open(101, "晨报");
		// The page for 101 has 3 pictures, so position 3 is out of range and starts nothing, while
		// position 1 opens the viewer with all 3.
		tapPageImage(d, 3);
		assertNull(shadowOf(d).getNextStartedActivity());
		tapPageImage(d, 1);
		Intent started = shadowOf(d).getNextStartedActivity();
		assertEquals(3, ((NewsEntity) started.getSerializableExtra("itemObj")).getPicurlList().size());

		Picture_Activity p = Robolectric.buildActivity(Picture_Activity.class, started).setup().get();
		ViewPager pager = (ViewPager) p.findViewById(R.id.mViewPager);
		// The viewer opens at the tapped index and counts from 1: index 1 shows 2/3 and index 2
		// shows 3/3.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(p, R.id.pic_size));
		pager.setCurrentItem(2);
		assertEquals("3/3", text(p, R.id.pic_size));
		String picture = ((NewsEntity) started.getSerializableExtra("itemObj")).getPicurlList().get(2);
		assertTrue(picture.endsWith("_c.jpg"));
		// The full-size picture is the URL with _c.jpg replaced by .jpg. Its cache file is named
		// by hashing that URL with HashCodeFileNameGenerator.
		String name = new HashCodeFileNameGenerator().generate(picture.replace("_c.jpg", ".jpg"));
		TestBackend.await("full-size picture", () -> new File(WGApplication.getImageCacheDir(), name).length() > 0);
		// Download saves the picture under <package>/download in the app's own cache directory,
		// named with the same hash plus .jpg.
		p.findViewById(R.id.download_image).performClick();
		TestBackend.idleFor(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片下载成功"));
		File saved = new File(StorageUtils.getOwnCacheDirectory(p, p.getPackageName() + "/download"),
				name + ".jpg");
		assertTrue(saved.length() > 0);
		p.findViewById(R.id.relative_back).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void pageFallsBackToCachedFileOrErrorView() throws Exception {
		// A cached page for 110 is written where CacheTools keeps it; 111 gets none.
		File cache = CacheTools.getNewsCacheFile(110);
		cache.getParentFile().mkdirs();
		Files.write(cache.toPath(), "<html><body>cached</body></html>".getBytes(StandardCharsets.UTF_8));
		String cached = "file://" + cache.getAbsolutePath();

		NewsDetailActivity online = open(110, "城市观察");
		assertEquals(host() + "pages/news/110.html", page(online));
		// Online, 110 first loads the remote URL and, after 3000 ms of idle, shows the cached
		// file. 111, with no cache, shows the error view after 5000 ms.
		TestBackend.idleFor(3000);
		assertEquals(cached, page(online));
		NewsDetailActivity noCache = open(111, "科技周刊");
		TestBackend.idleFor(5000);
		assertEquals(View.VISIBLE, noCache.findViewById(R.id.details_error).getVisibility());
		// Tapping the error view hides it and brings back default_page.
		noCache.findViewById(R.id.details_error).performClick();
		assertEquals(View.GONE, noCache.findViewById(R.id.details_error).getVisibility());
		assertEquals(View.VISIBLE, noCache.findViewById(R.id.default_page).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, 110 loads the cached file right away, and 111 shows the error
		// view after 100 ms.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsDetailActivity offline = Robolectric.buildActivity(NewsDetailActivity.class, fromList(110, "t", "s", 1)).setup().get();
		assertEquals(cached, page(offline));
		NewsDetailActivity offlineNoCache = Robolectric.buildActivity(NewsDetailActivity.class, fromList(111, "t", "s", 1)).setup().get();
		TestBackend.idleFor(100);
		assertEquals(View.VISIBLE, offlineNoCache.findViewById(R.id.details_error).getVisibility());
	}
}
