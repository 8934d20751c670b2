/*
 * Tests the knowledge tab and its detail screen end to end. The list loads, caches to the database
 * and refreshes from either edge; a portal page on first load shows the error view; a
 * first-version database upgrades; and the detail screen handles read counts, favourites,
 * comments, likes, sharing, images and deep links. Helpers reach the tab through MainActivity's
 * fragment at index 2 and read rows through the header-wrapped pull-to-refresh list. open waits
 * until the page URL is set, and most detail checks depend on that.
 */
package com.belrerex.android.ui;

import static com.belrerex.android.ui.NewsDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.TestRequests;
import com.belrerex.android.core.db.DBHelper;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.logic.KnowledgeLogic;
import com.belrerex.android.logic.db.DBKnowLogic;
import com.belrerex.android.util.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** Opens the main screen on the 知识 tab and waits for the list. */
	static MainActivity openKnowTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_c).performClick();
		// The tab counts as loaded when the wrapped adapter holds eight items.
		TestBackend.await("knowledge list", () -> rows(main).getWrappedAdapter().getCount() == 8);
		// the rows reach the DB on CacheTask's own thread; let that finish within this test
		TestBackend.await("list cached", () -> DBKnowLogic.queryKnow() != null && DBKnowLogic.queryKnow().size() == 8);
		TestBackend.idleFor(100);
		return main;
	}

	static View tab(MainActivity main) {
		// The fragment's view stays null until the tab has been created, which is why the portal
		// test checks for null before reading it.
		return main.fragments.get(2).getView();
	}

	static ListView list(MainActivity main) {
		return ((PullToRefreshListView) tab(main).findViewById(R.id.knl_list)).getRefreshableView();
	}

	static HeaderViewListAdapter rows(MainActivity main) {
		return (HeaderViewListAdapter) list(main).getAdapter();
	}

	/** The laid-out row of the i-th knowledge item. */
	static View row(MainActivity main, int i) {
		ListView list = list(main);
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** The intent the 知识 list starts the detail with. */
	static Intent fromList(String id, String title, int category) {
		// Builds the list's extras by hand, so a detail can be opened without going through the
		// list.
		return new Intent(RuntimeEnvironment.getApplication(), KnlDetailActivity.class).putExtra("knowId", id)
				.putExtra("knowTitle", title).putExtra("knowCategory", Integer.valueOf(category)).putExtra("knowtag", "1");
	}

	/** Opens the detail and waits until knowledgeStatistics has set the page URL. */
	static ActivityController<KnlDetailActivity> open(Intent intent) throws Exception {
		ActivityController<KnlDetailActivity> c = Robolectric.buildActivity(KnlDetailActivity.class, intent).setup();
		TestBackend.await("knowledge detail", () -> NewsDetailTest.page(c.get()) != null);
		return c;
	}

	/** Drags the list from its top edge down, or from its bottom edge up, far enough to refresh. */
	static void pull(MainActivity main, boolean fromTop) {
		PullToRefreshListView ptr = (PullToRefreshListView) tab(main).findViewById(R.id.knl_list);
		ListView list = ptr.getRefreshableView();
		if (!fromTop) {
			// Pulling up only starts from the end of the list, so it first selects the
			// second-to-last row and lets the list settle.
			list.setSelection(list.getCount() - 2);
			TestBackend.idleFor(100);
		}
		// Starts 10 px inside the chosen edge and moves 30 px per step away from it. Twenty steps
		// cover 600 px; from the top, for example, y runs from 10 to 610.
		float x = ptr.getWidth() / 2f, y = fromTop ? 10 : ptr.getHeight() - 10, step = fromTop ? 30 : -30;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		// The UP event lands on the last move's position at t + 220, 20 ms after that move at t +
		// 200.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
	}

	@Test
	public void knowTabListsItemsAndRefreshesBothWays() throws Exception {
		MainActivity main = openKnowTab();
		View tab = tab(main);
		assertEquals("为您更新了8条内容", text(tab, R.id.knl_tv_popu_fresh));
		assertEquals("每天读书半小时", text(row(main, 0), R.id.knl_title));
		assertEquals("修身", text(row(main, 0), R.id.knl_catetory));
		assertEquals("写好工作周报的方法", text(row(main, 1), R.id.knl_title));
		assertEquals("立业", text(row(main, 1), R.id.knl_catetory));
		assertEquals("310", text(row(main, 1), R.id.knl_carry_num));

		// A pull from the top finds nothing newer, so the notice changes to 暂无更新内容. The one-second
		// idle lets that refresh end before the pull from the bottom, which must toast 没有更多数据 and
		// keep eight rows.
		pull(main, true);
		TestBackend.await("refresh notice", () -> "暂无更新内容".equals(text(tab, R.id.knl_tv_popu_fresh)));
		TestBackend.idleFor(1000);
		pull(main, false);
		TestBackend.await("no more toast", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, rows(main).getWrappedAdapter().getCount());
	}

	@Test
	public void firstLoadAnsweredByAPortalPageShowsTheErrorView() throws Exception {
		HttpServer portal = NewsTabTest.portal();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.tab_rb_c).performClick();
			// tab(main) is checked for null because the fragment's view may not exist yet when
			// polling begins.
			TestBackend.await("error view", () -> tab(main) != null && tab(main).findViewById(R.id.knl_content_error).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, tab(main).findViewById(R.id.knl_content_loading).getVisibility());
		} finally {
			NewsTabTest.online();
			// The network is restored before the portal server stops, inside finally, so later
			// tests run online.
			portal.stop(0);
		}
	}

	@Test
	public void knowTabCachesItsListAfterAnUpgradeFromTheFirstDatabase() throws Exception {
		// the first version's database: no banner table, an older knowledge table
		DBHelper first = new DBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = first.getWritableDatabase();
		db.execSQL("DROP TABLE tbl_banner");
		db.execSQL("DROP TABLE tbl_knowledge");
		db.execSQL("CREATE TABLE tbl_knowledge (id VARCHAR PRIMARY KEY, title VARCHAR, summary VARCHAR)");
		// Stamping version 1 on the altered tables makes the next open see the first version's
		// database. openKnowTab then fails unless the upgrade leaves a knowledge table that can
		// cache all eight rows.
		db.setVersion(1);
		first.close();
		openKnowTab();
	}

	@Test
	public void tappedItemTurnsGreyAndItsDetailLoadsAndCountsTheRead() throws Exception {
		MainActivity main = openKnowTab();
		// Unread titles are drawn in #343434; after the tap, only the tapped row turns #9A9A9A.
		assertEquals(Color.parseColor("#343434"), ((TextView) row(main, 0).findViewById(R.id.knl_title)).getCurrentTextColor());
		// This is the read count the list showed before the tap; once the detail opens, the cached
		// copy must hold one more.
		int listed = Integer.parseInt(text(row(main, 0), R.id.knl_carry_num));
		ListView list = list(main);
		int position = list.getHeaderViewsCount();
		// The position includes the header views, and the same value is passed as the id.
		list.performItemClick(row(main, 0), position, position);
		TestBackend.idleFor(100);
		assertEquals(Color.parseColor("#9A9A9A"), ((TextView) row(main, 0).findViewById(R.id.knl_title)).getCurrentTextColor());
		assertEquals(Color.parseColor("#343434"), ((TextView) row(main, 1).findViewById(R.id.knl_title)).getCurrentTextColor());

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("1", started.getStringExtra("knowId"));
		KnlDetailActivity detail = open(started).get();
		assertEquals("每天读书半小时", text(detail, R.id.knl_txt_title));
		assertEquals("修身", text(detail, R.id.knl_txt_tag));
		assertEquals(NewsDetailTest.host() + "pages/knowledge/1.html", NewsDetailTest.page(detail));
		KnowledgeEntity stored = null;
		// Scans the cache for id "1"; if it is missing, stored stays null and the assertion below
		// throws.
		for (KnowledgeEntity k : DBKnowLogic.queryKnow())
			if ("1".equals(k.getId()))
				stored = k;
		assertEquals(String.valueOf(listed + 1), stored.getReadNum());
	}

	@Test
	public void favouriteToggleOnKnowledgeIsKeptByTheServer() throws Exception {
		KnlDetailActivity d = open(fromList("3", "家庭理财从记账开始", 2)).get();
		View popup = NewsDetailTest.more(d, R.id.knl_details_more);
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.new_detail_nointer).getVisibility());
		assertEquals("收藏", text(popup, R.id.details_collect_text));
		popup.findViewById(R.id.new_details_collect).performClick();
		TestBackend.await("favourited", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(popup, R.id.details_collect_text));

		// A new detail must read the favourite state back from the server as 已收藏; unfavouriting it
		// there is then confirmed by a third detail showing 收藏.
		KnlDetailActivity again = open(fromList("3", "家庭理财从记账开始", 2)).get();
		popup = NewsDetailTest.more(again, R.id.knl_details_more);
		assertEquals("已收藏", text(popup, R.id.details_collect_text));
		popup.findViewById(R.id.new_details_collect).performClick();
		TestBackend.await("unfavourited", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收藏", text(NewsDetailTest.more(open(fromList("3", "家庭理财从记账开始", 2)).get(), R.id.knl_details_more),
				R.id.details_collect_text));
	}

	@Test
	public void commentOnKnowledgeIsPostedListedAndLikedOnce() throws Exception {
		ActivityController<KnlDetailActivity> c = open(fromList("2", "学会说“不”", 1));
		KnlDetailActivity d = c.get();
		d.findViewById(R.id.add_forward).performClick();
		Intent started = shadowOf(d).getNextStartedActivity();
		// The comment screen receives the knowledge item itself as a Serializable extra.
		assertEquals("2", ((KnowledgeEntity) started.getSerializableExtra("commemtObj")).getId());
		Forward_Activity f = Robolectric.buildActivity(Forward_Activity.class, started).setup().get();
		((EditText) f.findViewById(R.id.et_content)).setText("拒绝也是一种能力");
		f.findViewById(R.id.forward_send).performClick();
		TestBackend.await("comment posted", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(f.isFinishing());

		// The detail goes through pause and resume before its comment list is expected to show the
		// posted comment.
		c.pause().resume();
		ListView comments = (ListView) d.findViewById(R.id.knl_detail_commend);
		TestBackend.await("comment listed", () -> comments.getVisibility() == View.VISIBLE);
		TestBackend.idleFor(100);
		View first = comments.getChildAt(0);
		assertEquals("拒绝也是一种能力", text(first, R.id.review_content));
		first.findViewById(R.id.zan_linearlayout).performClick();
		TestBackend.idleFor(100);
		// The first like shows 1赞, a second tap only toasts that it was already liked, and the
		// server's agreeNum must settle at 1.
		assertEquals("1赞", text(comments.getChildAt(0), R.id.zan_text));
		comments.getChildAt(0).findViewById(R.id.zan_linearlayout).performClick();
		assertEquals("亲，您已赞过了哦!", ShadowToast.getTextOfLatestToast());
		TestBackend.await("like stored", () -> TestRequests.reply(l -> KnowledgeLogic.requestKnowRecommend(1, "2", l)).contains("\"agreeNum\":\"1\""));
	}

	@Test
	public void shareKnowledgeToQQ() throws Exception {
		KnlDetailActivity d = open(fromList("4", "和孩子一起做家务", 2)).get();
		d.findViewById(R.id.knl_details_share).performClick();
		TestBackend.idleFor(100);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1);
		// The first cell of the share grid is tagged qq, and clicking it must end in the 分享成功
		// toast.
		assertEquals("qq", grid.getChildAt(0).getTag());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		TestBackend.await("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The latest Bundle handed to the SDK must carry item 4's title and its web page as
		// targetUrl.
		Bundle shared = Tencent.shared.get(Tencent.shared.size() - 1);
		assertEquals("和孩子一起做家务", shared.getString("title"));
		assertEquals("http://m.newsportal.example/knowledge/4.html", shared.getString("targetUrl"));
	}

	@Test
	public void pageImageOpensViewerOverKnowledgePictures() throws Exception {
		KnlDetailActivity d = open(fromList("7", "二十四节气的由来", 4)).get();
		// Taps the page's third image, index 2, so the viewer reports it as 3/3.
		NewsDetailTest.tapPageImage(d, 2);
		Picture_Activity p = Robolectric.buildActivity(Picture_Activity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("3/3", text(p, R.id.pic_size));
	}

	@Test
	public void deepLinkOpensKnowledgeDetailUnderItsCategory() throws Exception {
		// The link carries category 4, the URL-encoded title and the item file 8.html; the detail
		// must show the decoded title, the category name 天下 and page 8's URL.
		Uri link = Uri.parse("wgknowledge://4/" + URLEncoder.encode("丝绸之路上的城市", "UTF-8") + "/8.html");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
		KnlDetailActivity d = open(shadowOf(main).getNextStartedActivity()).get();
		assertEquals("丝绸之路上的城市", text(d, R.id.knl_txt_title));
		assertEquals("天下", text(d, R.id.knl_txt_tag));
		assertEquals(NewsDetailTest.host() + "pages/knowledge/8.html", NewsDetailTest.page(d));

		// Without the /8.html segment, no detail starts and the main screen still shows its four
		// tabs.
		Uri cut = Uri.parse("wgknowledge://4/" + URLEncoder.encode("丝绸之路上的城市", "UTF-8") + ".html");
		main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, cut)).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.tabs_rg)).getChildCount());
	}

	@Test
	public void launcherRefreshesReadCountsOfCachedKnowledge() throws Exception {
		List<KnowledgeEntity> cached = GsonUtil.jsonToList("[{\"id\":\"8\",\"createTime\":1,\"readNum\":\"0\"}]", Constance.TYPE_TOKEN_KNOW_LIST);
		DBKnowLogic.saveOrUpdateKnow(cached.get(0));
		// The regex keeps only the digits of readNum from the server's reply, which is the count
		// the launcher must write into the cached item 8.
		String server = TestRequests.reply(l -> KnowledgeLogic.requestUpdateKnowReadNum("8", l)).replaceAll(".*\"readNum\":\"(\\d+)\".*", "$1");
		Robolectric.buildActivity(StartPage_Activity.class).setup();
		TestBackend.await("read count refreshed", () -> server.equals(DBKnowLogic.queryKnow().get(0).getReadNum()));
	}
}
