/*
 * Checks Rec_App_Activity's two pull-to-refresh lists, apps and games, against data the test
 * backend serves. The tests cover loading, tab switching, a failed first page and the download
 * button. setUp builds and sets up the activity before each test, and most tests wait until
 * rec_app_loading is GONE before reading rows. list unwraps the ListView inside a
 * PullToRefreshListView, and title renders a row through the adapter to read its app_title.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.core.WGApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecAppTest {

	/**
	 * Replaced by a second activity in two tests, so the helpers read whichever activity was built
	 * last.
	 */
	private Rec_App_Activity rec;

	@Before
	public void setUp() {
		TestBackend.start();
		rec = Robolectric.buildActivity(Rec_App_Activity.class).setup().get();
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) rec.findViewById(id)).getRefreshableView();
	}

	private static String title(ListView list, int row) {
		// Offset by the header count so row 0 means the first data row, not the pull header.
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		return ((TextView) v.findViewById(R.id.app_title)).getText().toString();
	}

	@Test
	public void appsAndGamesTabsLoadFromTheServerAndPullingAddsNoRepeats() throws Exception {
		final ListView apps = list(R.id.show_recapp_list);
		TestBackend.await("apps", () -> rec.findViewById(R.id.rec_app_loading).getVisibility() == View.GONE);
		int loaded = apps.getAdapter().getCount();
		assertEquals("天气早知道", title(apps, 0));
		assertEquals("离线词典", title(apps, 3));
		// Counts finished requests on the app's request queue, so the test knows the pull-up was
		// answered even when it adds no rows.
		final AtomicInteger answered = new AtomicInteger();
		WGApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.incrementAndGet());
		SearchTest.pullUp((PullToRefreshListView) rec.findViewById(R.id.show_recapp_list));
		TestBackend.await("pull answered", () -> answered.get() > 0);
		// The count is unchanged after the pull, so nothing already shown was added again, and the
		// error view stays hidden.
		assertEquals(loaded, apps.getAdapter().getCount());
		assertEquals(View.GONE, rec.findViewById(R.id.app_content_error).getVisibility());

		// Switching to games shows the games container, hides the apps one, and loads games into
		// their own list.
		rec.findViewById(R.id.rec_game_radio).performClick();
		assertEquals(View.VISIBLE, rec.findViewById(R.id.show_recgame).getVisibility());
		assertEquals(View.GONE, rec.findViewById(R.id.show_recapp).getVisibility());
		final ListView games = list(R.id.show_recgame_list);
		TestBackend.await("games", () -> rec.findViewById(R.id.rec_app_loading).getVisibility() == View.GONE);
		assertEquals("数独大师", title(games, 0));
		assertEquals("象棋残局", title(games, 2));
	}

	@Test
	public void switchingToGamesWhileAppsLoadKeepsAppsInTheAppsTab() throws Exception {
		// Only create runs before the games tab is clicked, so the switch happens while the apps
		// load is still pending.
		ActivityController<Rec_App_Activity> opening = Robolectric.buildActivity(Rec_App_Activity.class).create();
		rec = opening.get();
		rec.findViewById(R.id.rec_game_radio).performClick();
		opening.start().postCreate(null).resume().visible();
		final ListView apps = list(R.id.show_recapp_list);
		final ListView games = list(R.id.show_recgame_list);
		TestBackend.await("apps", () -> rec.findViewById(R.id.rec_app_loading).getVisibility() == View.GONE);
		// After the apps answer, the games list has no data rows (count minus header and footer is
		// 0), so that answer went only to the apps list.
		assertEquals(0, games.getAdapter().getCount() - games.getHeaderViewsCount() - games.getFooterViewsCount());
		rec.findViewById(R.id.rec_app_radio).performClick();
		assertEquals("天气早知道", title(apps, 0));
		rec.findViewById(R.id.rec_game_radio).performClick();
		TestBackend.await("games", () -> rec.findViewById(R.id.rec_app_loading).getVisibility() == View.GONE);
		assertEquals("数独大师", title(games, 0));
	}

	@Test
	public void failedFirstPageShowsTheErrorViewWithoutTheLoadingView() throws Exception {
		// setUp's activity finishes its load before going offline, so only the new activity's
		// request can fail.
		TestBackend.await("apps", () -> rec.findViewById(R.id.rec_app_loading).getVisibility() == View.GONE);
		NewsTabTest.offline();
		try {
			rec = Robolectric.buildActivity(Rec_App_Activity.class).setup().get();
			TestBackend.await("error view", () -> rec.findViewById(R.id.app_content_error).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, rec.findViewById(R.id.rec_app_loading).getVisibility());
		} finally {
			// In finally, so a failed assertion cannot leave later tests offline.
			NewsTabTest.online();
		}
	}

	@Test
	public void downloadButtonHandsTheAppUrlToTheDownloadManager() throws Exception {
		final ListView apps = list(R.id.show_recapp_list);
		TestBackend.await("apps", () -> rec.findViewById(R.id.rec_app_loading).getVisibility() == View.GONE);
		// The header count is the adapter position of the first app row.
		View row = apps.getAdapter().getView(apps.getHeaderViewsCount(), null, apps);
		row.findViewById(R.id.app_download).performClick();
		assertEquals("开始下载，请在通知栏查看", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) rec.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(dm);
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		// The request URI is the test API host plus apk/1.apk, and its title is the first app's
		// name.
		assertEquals(System.getProperty("belrerex.api.host") + "apk/1.apk", shadowOf(request).getUri().toString());
		assertEquals("天气早知道", shadowOf(request).getTitle().toString());
	}
}
