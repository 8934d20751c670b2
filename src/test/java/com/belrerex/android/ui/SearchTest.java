/*
 * Tests Search_Activity, where a hot-keyword cloud or the edit field starts a search. A
 * ViewFlipper then switches from child 0 to child 1 to show results, and pull-up loads the next
 * page. setUp keeps the pull view and the adapter wrapped inside the list's HeaderViewListAdapter,
 * so results counts only search rows. pullUp, also used by RecAppTest, fakes the scroll-and-drag
 * gesture that loads another page.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.entity.NewsEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Search_Activity search;
	private PullToRefreshListView pull;
	private ListAdapter results;

	@Before
	public void setUp() {
		TestBackend.start();
		search = Robolectric.buildActivity(Search_Activity.class).setup().get();
		pull = (PullToRefreshListView) search.findViewById(R.id.main_pull_search_view);
		ListView list = pull.getRefreshableView();
		// Unwrapping the header adapter makes getCount and getItem cover search results only,
		// without header or footer.
		results = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void type(String text) {
		((EditText) search.findViewById(R.id.search_key_edit)).setText(text);
	}

	private int shownChild() {
		return ((ViewFlipper) search.findViewById(R.id.search_viewflipper)).getDisplayedChild();
	}

	/** Scrolls to the end of the list and drags it up past the footer, as a finger does. */
	static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 2); // the last row is the pull footer
		TestBackend.idleFor(100);
		// The drag starts 10 px above the bottom and moves up 50 px ten times over 100 ms (500 px
		// in all), then lifts at 200 ms, far enough past the list end to trigger loading.
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 500, 0));
	}

	@Test
	public void tappingAHotKeywordSearchesItAndHighlightsIt() throws Exception {
		final ViewGroup cloud = (ViewGroup) search.findViewById(R.id.search_tagcloud);
		TestBackend.await("hot keywords", () -> cloud.getChildCount() > 0);
		TextView tag = null;
		// Keeps the last child whose text matches; assertNotNull fails if the keyword is not in
		// the cloud.
		for (int i = 0; i < cloud.getChildCount(); i++)
			if ("绿道".equals(((TextView) cloud.getChildAt(i)).getText().toString()))
				tag = (TextView) cloud.getChildAt(i);
		assertNotNull(tag);
		tag.performClick();
		assertEquals(1, shownChild());
		assertEquals("绿道", ((EditText) search.findViewById(R.id.search_key_edit)).getText().toString());
		TestBackend.await("results", () -> results.getCount() > 0);

		TextView title = (TextView) results.getView(0, null, pull.getRefreshableView()).findViewById(R.id.search_title_text);
		String text = title.getText().toString();
		assertTrue(text, text.contains("绿道"));
		// The title is a Spanned whose first ForegroundColorSpan must be opaque red and cover
		// exactly the keyword.
		Spanned styled = (Spanned) title.getText();
		ForegroundColorSpan red = styled.getSpans(0, styled.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xffff0000, red.getForegroundColor());
		assertEquals("绿道", text.substring(styled.getSpanStart(red), styled.getSpanEnd(red)));
	}

	@Test
	public void searchButtonPagesOnPullAndOpensTheDetail() throws Exception {
		type("的");
		search.findViewById(R.id.search_submit).performClick();
		assertEquals(1, shownChild());
		// Pages of 20 then 3 rows: the third pull shows the end toast, and a fourth must stop
		// refreshing with the count still 23.
		TestBackend.await("first page", () -> results.getCount() == 20);
		pullUp(pull);
		TestBackend.await("second page", () -> results.getCount() == 23);
		pullUp(pull);
		TestBackend.await("end of results", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(23, results.getCount());
		pullUp(pull);
		TestBackend.await("pull past the last page ends", () -> !pull.isRefreshing());
		assertEquals(23, results.getCount());

		ListView list = pull.getRefreshableView();
		// Data index 21 is list position header count plus 21; the detail intent carries that
		// news's id, title, source and curPos 21, the index without headers.
		NewsEntity news = (NewsEntity) results.getItem(21);
		list.performItemClick(null, list.getHeaderViewsCount() + 21, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(news.getId().intValue(), detail.getIntExtra("newsId", 0));
		assertEquals(news.getTitle(), detail.getStringExtra("newsTitle"));
		assertEquals(news.getSource(), detail.getStringExtra("newsSource"));
		assertEquals(21, detail.getIntExtra("curPos", -1));
	}

	@Test
	public void aNewSearchDropsTheLastKeywordsPendingResults() throws Exception {
		final ViewGroup cloud = (ViewGroup) search.findViewById(R.id.search_tagcloud);
		TestBackend.await("hot keywords", () -> cloud.getChildCount() > 0);
		final AtomicInteger answered = new AtomicInteger();
		WGApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.incrementAndGet());
		// Two searches are sent back to back; once both are answered, only the second keyword's
		// empty result shows, so the first keyword's rows were dropped.
		type("的");
		search.findViewById(R.id.search_submit).performClick();
		type("没有这个词");
		search.findViewById(R.id.search_submit).performClick();
		TestBackend.await("both searches", () -> answered.get() == 2);
		assertEquals("没有搜索到相关内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, results.getCount());
	}

	@Test
	public void keyboardSearchActionShowsResultsOrAsksForAKeyword() throws Exception {
		EditText edit = (EditText) search.findViewById(R.id.search_key_edit);
		// An empty field only toasts and keeps child 0 showing.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shownChild());

		type("绿道");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, shownChild());
		TestBackend.await("results", () -> results.getCount() > 0);

		// A keyword with no matches toasts and empties the rows left from the previous search.
		type("没有这个词");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestBackend.await("no results", () -> "没有搜索到相关内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, results.getCount());
	}
}
