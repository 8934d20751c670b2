/*
 * Exercises the channel editor opened from the main screen. Taps move channels between the user's
 * grid and the grid of other channels, drags reorder the user's grid, and closing the editor
 * writes the order to the local database, sends it to the server and lets the main screen rebuild
 * its tabs from the result. setUp clears the local channels, sets four ids on the server, then
 * opens MainActivity and waits until its sync has stored those four names. Grids are read through
 * their adapters, so the checks follow data order rather than the views drawn.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.logic.ChannelLogic;
import com.belrerex.android.logic.db.DBChannelLogic;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelEditorTest {

	private MainActivity main;

	/** The user's server channels are 热点 娱乐 科技 旅游; the main screen has synced them when this returns. */
	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		DBChannelLogic.clearChannels();
		Map<String, String> params = new HashMap<String, String>();
		// The ids go as a JSON array of objects, and the awaited names below appear in the same
		// order as this array.
		params.put("category", "[{\"id\":76},{\"id\":2},{\"id\":5},{\"id\":30}]");
		NewsTabTest.ask(r -> RemoteLogic.requestForword(RemoteApi.Command.USER_SET_NEWS_CATEGORY, params, r));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestBackend.await("channels synced", () -> names(DBChannelLogic.getUserChannels()).equals(Arrays.asList("热点", "娱乐", "科技", "旅游")));
	}

	@Test
	public void movingChannelsAndClosingSavesSendsAndRebuildsTabs() throws Exception {
		Intent open = openEditor();
		Channel_Activity editor = Robolectric.buildActivity(Channel_Activity.class, open).setup().get();
		final GridView mine = (GridView) editor.findViewById(R.id.gridview);
		final GridView more = (GridView) editor.findViewById(R.id.gridview_laji);
		assertEquals(Arrays.asList("热点", "娱乐", "科技", "旅游"), shown(mine));

		// Tapping 热点 at cell 0 leaves it in place, as the list checked afterwards shows; tapping
		// cell 1 moves 娱乐 to the front of the lower grid.
		tapCell(mine, 0);
		tapCell(mine, 1);
		TestBackend.await("娱乐 moved down", () -> shown(more).get(0).equals("娱乐"));
		assertEquals(Arrays.asList("热点", "科技", "旅游"), shown(mine));
		// 财经 is looked up by name because this test does not fix its place in the lower grid; once
		// tapped, it is appended to the end of the user's grid.
		tapCell(more, shown(more).indexOf("财经"));
		TestBackend.await("财经 moved up", () -> shown(mine).size() == 4 && !shown(more).contains("财经"));
		assertEquals(Arrays.asList("热点", "科技", "旅游", "财经"), shown(mine));

		// Completing finishes the activity and has already saved locally, so the database is
		// checked at once while the server copy is awaited.
		editor.findViewById(R.id.channel_complete).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Arrays.asList("热点", "科技", "旅游", "财经"), names(DBChannelLogic.getUserChannels()));
		assertEquals("娱乐", DBChannelLogic.getOtherChannels().get(0).getName());
		TestBackend.await("server has the new order", () -> serverChannels().equals(Arrays.asList("热点", "科技", "旅游", "财经")));

		// The editor's result is passed to the main screen by hand, because Robolectric does not
		// route results between activities that were built separately.
		shadowOf(main).receiveResult(open, shadowOf(editor).getResultCode(), null);
		TestBackend.idleFor(100);
		assertEquals(Arrays.asList("热点", "科技", "旅游", "财经"), NewsTabTest.navTitles(main));
		((ViewGroup) main.findViewById(R.id.rg_nav_content)).getChildAt(3).performClick();
		// After the fourth tab, 财经, is clicked, its news list must fill with three items.
		final ListView finance = NewsTabTest.list(main, 6);
		TestBackend.await("finance news", () -> NewsTabTest.news(finance).getCount() == 3);
	}

	@Test
	public void draggingReordersChannelsButTheFirstStaysFirst() throws Exception {
		Intent open = openEditor();
		Channel_Activity editor = Robolectric.buildActivity(Channel_Activity.class, open).setup().get();
		GridView mine = (GridView) editor.findViewById(R.id.gridview);
		// Dragging 旅游 from cell 3 onto cell 1 inserts it there and shifts 娱乐 and 科技 to the right.
		// The next two drags check that the first cell is pinned: dragging 科技 onto cell 0 lands it
		// at cell 1, and dragging 热点 away leaves it first.
		drag(mine, 3, 1);
		assertEquals(Arrays.asList("热点", "旅游", "娱乐", "科技"), shown(mine));
		drag(mine, 3, 0);
		drag(mine, 0, 3);
		assertEquals(Arrays.asList("热点", "科技", "旅游", "娱乐"), shown(mine));

		// Pressing back saves the new order just as the complete button does.
		editor.onBackPressed();
		assertEquals(Arrays.asList("热点", "科技", "旅游", "娱乐"), names(DBChannelLogic.getUserChannels()));
		shadowOf(main).receiveResult(open, shadowOf(editor).getResultCode(), null);
		TestBackend.idleFor(100);
		assertEquals(Arrays.asList("热点", "科技", "旅游", "娱乐"), NewsTabTest.navTitles(main));
	}

	private Intent openEditor() {
		main.findViewById(R.id.channel_setting).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Channel_Activity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	/** Long-presses cell from and drags it over cell to, then lets go. */
	private static void drag(GridView grid, int from, int to) {
		// getChildAt indexes visible cells, so from and to assume the grid is scrolled to its top.
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
		float tx = b.getLeft() + b.getWidth() / 2f, ty = b.getTop() + b.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waits past the tap timeout plus the long-press timeout, with 100 ms to spare, so the
		// grid registers a long press before any move arrives.
		TestBackend.idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		long now = SystemClock.uptimeMillis();
		// Five moves split the distance evenly; at i = 5 the move lands exactly on the target's
		// centre, where the UP event also lands.
		for (int i = 1; i <= 5; i++)
			grid.dispatchTouchEvent(MotionEvent.obtain(t, now + i * 10, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 5, y + (ty - y) * i / 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, now + 60, MotionEvent.ACTION_UP, tx, ty, 0));
		TestBackend.idleFor(100);
	}

	private static void tapCell(GridView grid, int position) {
		// The adapter position is shifted by the first visible position to find the child view;
		// the half-second idle gives the grid time to apply the move before the next tap or read.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
		TestBackend.idleFor(500);
	}

	/** The channels in the grid, in order. */
	private static List<String> shown(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((NavigateItem) grid.getAdapter().getItem(i)).getName());
		return names;
	}

	private static List<String> names(List<NavigateItem> items) {
		List<String> names = new ArrayList<String>();
		for (NavigateItem item : items)
			names.add(item.getName());
		return names;
	}

	/** The user channels the server now gives this device's user. */
	private static List<String> serverChannels() throws Exception {
		// Queries the server on every call, so the await that uses this polls live state; names
		// come from the user array inside serverJson.
		JSONArray user = NewsTabTest.ask(r -> ChannelLogic.queryUserCategory(r)).getJSONObject("serverJson").getJSONArray("user");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < user.length(); i++)
			names.add(user.getJSONObject(i).getString("name"));
		return names;
	}
}
