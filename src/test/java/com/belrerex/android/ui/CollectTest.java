/*
 * Covers the favourites screens: the grouped overview in Collect_Activity, the per-category lists
 * in CollectNewsActivity and CollectKnowActivity, and how unfavouriting, from a list or from a
 * detail screen, removes rows and clears the server's copy. Tests first favourite items on the
 * server through CollectLogic, then build a screen and wait for its list adapter to fill. The row
 * and count helpers allow for the header views the pull-to-refresh list wraps around its adapter.
 */
package com.belrerex.android.ui;

import static com.belrerex.android.ui.NewsDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.TestRequests;
import com.belrerex.android.logic.CollectLogic;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	static void favouriteNews(int id) throws Exception {
		// Blocks until the server replies, so the favourite exists before any screen is built; the
		// reply's content is not checked.
		TestRequests.reply(l -> CollectLogic.requestCollectNews(id, "1", l));
	}

	static void favouriteKnowledge(String id) throws Exception {
		TestRequests.reply(l -> CollectLogic.requestCollectKnowledge(id, "1", l));
	}

	static PullToRefreshListView ptr(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.collect_list);
	}

	static int count(ListView list) {
		// The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is counted to
		// leave out header and footer rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Waits for the screen's list to hold n items. */
	static ListView awaitRows(Activity a, int n) throws Exception {
		ListView list = ptr(a).getRefreshableView();
		TestBackend.await(n + " rows", () -> count(list) == n);
		// The extra idle lets the rows be laid out, because row reads child views rather than
		// adapter items.
		TestBackend.idleFor(100);
		return list;
	}

	static View row(ListView list, int i) {
		// Turns item index i into a child index by skipping header views and subtracting the first
		// visible position; getChildAt gives null for a row that is off screen.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** The intent a favourites group label starts its list with. */
	static Intent group(Class<?> screen, String categoryId, String name) {
		// categoryId is sent as a String extra, the same type the overview's group label is shown
		// to send in the first test.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("categoryId", categoryId).putExtra("categoryName", name);
	}

	@Test
	public void groupsShowLatestFavouritesAndOpenTheirListsAndDetails() throws Exception {
		// News 103 and knowledge 4 give one row per group, and the knowledge group is listed
		// first.
		favouriteNews(103);
		favouriteKnowledge("4");
		Collect_Activity c = Robolectric.buildActivity(Collect_Activity.class).setup().get();
		ListView list = awaitRows(c, 2);
		assertEquals(View.GONE, c.findViewById(R.id.collect_default_page).getVisibility());
		View know = row(list, 0), news = row(list, 1);
		assertEquals("齐家", text(know, R.id.collect_catetory_one));
		assertEquals("1", text(know, R.id.collect_carry_num_one));
		assertEquals("和孩子一起做家务", text(know, R.id.collect_title_one));
		assertEquals("娱乐", text(news, R.id.collect_catetory));
		assertEquals("话剧季开票首日售出八成座位", text(news, R.id.collect_title));

		ShadowActivity shadow = shadowOf(c);
		// Tapping a group's tag opens that category's list, while tapping a title opens its detail
		// flagged with isComeFromCollected.
		news.findViewById(R.id.collect_tags).performClick();
		Intent started = shadow.getNextStartedActivity();
		assertEquals(CollectNewsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2", started.getStringExtra("categoryId"));
		assertEquals("娱乐", started.getStringExtra("categoryName"));
		know.findViewById(R.id.collect_tags_one).performClick();
		started = shadow.getNextStartedActivity();
		assertEquals(CollectKnowActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("齐家", started.getStringExtra("categoryName"));

		news.findViewById(R.id.collect_title).performClick();
		started = shadow.getNextStartedActivity();
		assertEquals(103, started.getIntExtra("newsId", 0));
		assertTrue(started.getBooleanExtra("isComeFromCollected", false));
		know.findViewById(R.id.collect_lay_one_right).performClick();
		started = shadow.getNextStartedActivity();
		assertEquals("4", started.getStringExtra("knowId"));
		assertEquals(2, started.getIntExtra("knowCategory", 0));
		assertTrue(started.getBooleanExtra("isComeFromCollected", false));
	}

	@Test
	public void groupWithNothingFavouritedShowsTheEmptyView() throws Exception {
		// Nothing is favourited in category 7 or 3 here, so each list must show collect_null and
		// hide its loading page.
		CollectNewsActivity news = Robolectric.buildActivity(CollectNewsActivity.class, group(CollectNewsActivity.class, "7", "时尚")).setup().get();
		TestBackend.await("news empty view", () -> news.findViewById(R.id.collect_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, news.findViewById(R.id.collect_default_page).getVisibility());
		CollectKnowActivity know = Robolectric.buildActivity(CollectKnowActivity.class, group(CollectKnowActivity.class, "3", "立业")).setup().get();
		TestBackend.await("knowledge empty view", () -> know.findViewById(R.id.collect_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, know.findViewById(R.id.collect_default_page).getVisibility());
	}

	@Test
	public void offlineFavouritesShowTheErrorView() throws Exception {
		// The network is restored in finally so that a failed assertion does not leave it off for
		// later tests.
		NewsTabTest.offline();
		try {
			Collect_Activity c = Robolectric.buildActivity(Collect_Activity.class).setup().get();
			TestBackend.await("groups error view", () -> c.findViewById(R.id.collect_error).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, c.findViewById(R.id.collect_default_page).getVisibility());
			CollectNewsActivity news = Robolectric.buildActivity(CollectNewsActivity.class, group(CollectNewsActivity.class, "2", "娱乐")).setup().get();
			TestBackend.await("news error view", () -> news.findViewById(R.id.collect_error).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, news.findViewById(R.id.collect_default_page).getVisibility());
		} finally {
			NewsTabTest.online();
		}
	}

	@Test
	public void editDeleteUnfavouritesNewsAndLeavesTheEmptyView() throws Exception {
		favouriteNews(107);
		CollectNewsActivity a = Robolectric.buildActivity(CollectNewsActivity.class, group(CollectNewsActivity.class, "7", "时尚")).setup().get();
		ListView list = awaitRows(a, 1);
		assertEquals("时尚", text(a, R.id.collect_titie));
		assertEquals("小众设计师品牌的突围之路", text(row(list, 0), R.id.title));
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr(a).getMode());

		// The edit button changes its label to 完成, and after a layout pass each row shows its
		// delete control.
		a.findViewById(R.id.cancel_collect_delete).performClick();
		assertEquals("完成", text(a, R.id.cancel_collect_delete));
		TestBackend.idleFor(100);
		View delete = row(list, 0).findViewById(R.id.collect_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Deleting the only row shows the empty view and hides the edit button at once, before the
		// server confirms the removal.
		delete.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.collect_null).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.cancel_collect_delete).getVisibility());

		// The server removal is awaited separately; after it, the overview must show its empty
		// view and not its error view.
		TestBackend.await("unfavourited on the server", () -> TestRequests.reply(l -> CollectLogic.requestCollect(l)).contains("\"serverJson\":[]"));
		Collect_Activity c = Robolectric.buildActivity(Collect_Activity.class).setup().get();
		TestBackend.await("empty view", () -> c.findViewById(R.id.collect_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, c.findViewById(R.id.collect_error).getVisibility());
	}

	@Test
	public void knowledgeListDeletesAndDropsWhatItsDetailUnfavourites() throws Exception {
		favouriteKnowledge("5");
		favouriteKnowledge("6");
		CollectKnowActivity a = Robolectric.buildActivity(CollectKnowActivity.class, group(CollectKnowActivity.class, "3", "立业")).setup().get();
		ListView list = awaitRows(a, 2);
		assertEquals("面试前要做的准备", text(row(list, 0), R.id.knl_title));
		a.findViewById(R.id.cancel_collect_delete).performClick();
		TestBackend.idleFor(100);
		// Deletes the second of two rows, which leaves one row in the list.
		row(list, 1).findViewById(R.id.know_collect_delete).performClick();
		TestBackend.idleFor(100);
		assertEquals(1, count(list));

		// The position passed includes the header count, so the click targets item 0; the detail
		// is expected to start for a result with request code 1503.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1503, started.requestCode);
		KnlDetailActivity d = KnowledgeTest.open(started.intent).get();
		View popup = NewsDetailTest.more(d, R.id.knl_details_more);
		assertEquals("已收藏", text(popup, R.id.details_collect_text));
		popup.findViewById(R.id.new_details_collect).performClick();
		TestBackend.await("unfavourited", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.knl_details_back).performClick();
		assertTrue(d.isFinishing());
		// Backing out after unfavouriting sets result code 2500. When that code is delivered back
		// by hand with null data, the knowledge list drops the item.
		assertEquals(2500, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(started.intent, 2500, null);
		TestBackend.idleFor(100);
		assertEquals(0, count(list));
		// Page 1 of category 3 on the server must now be empty too.
		assertTrue(TestRequests.reply(l -> CollectLogic.requestCollectKnowByCategoryId("3", 1, l)).contains("\"serverJson\":[]"));
	}

	@Test
	public void newsUnfavouritedInItsDetailLeavesTheList() throws Exception {
		favouriteNews(102);
		CollectNewsActivity a = Robolectric.buildActivity(CollectNewsActivity.class, group(CollectNewsActivity.class, "2", "娱乐")).setup().get();
		ListView list = awaitRows(a, 1);
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1502, started.requestCode);
		NewsDetailActivity d = NewsDetailTest.open(started.intent).get();
		View popup = NewsDetailTest.more(d, R.id.new_details_more);
		assertEquals("已收藏", text(popup, R.id.details_collect_text));
		popup.findViewById(R.id.new_details_collect).performClick();
		TestBackend.await("unfavourited", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.new_details_back).performClick();
		assertEquals(2500, shadowOf(d).getResultCode());
		// Here the detail's result intent is passed along, and the news list drops its row as soon
		// as the result arrives, with no idle in between.
		shadowOf(a).receiveResult(started.intent, 2500, shadowOf(d).getResultIntent());
		assertEquals(0, count(list));
		assertTrue(TestRequests.reply(l -> CollectLogic.requestCollect(l)).contains("\"serverJson\":[]"));
	}
}
