/*
 * Drives a cold start from the launcher: the launcher intent must resolve to the splash activity,
 * the splash must hand off to the main activity, and the test backend must see a device login
 * before the main screen's hot-news list fills.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.social.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		TestBackend.start();
	}

	@Test
	public void launcherRegistersDeviceAndShowsHotNews() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity with flags 0 returns the manifest match for the launcher category, and
		// its activityInfo.name must be the splash class, so moving the launcher entry in the
		// manifest fails here.
		assertEquals(StartPage_Activity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		StartPage_Activity splash = Robolectric.buildActivity(StartPage_Activity.class, launch).setup().get();
		// Idles 1100 ms of scheduled time so that a hand-off the splash posts with a delay has run
		// before the next started activity is read.
		TestBackend.idleFor(1100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		TestBackend.await("device login", () -> !StringUtil.isBlank(ShareTools.getUserId()));

		// The main activity is built from the exact intent the splash started, so any extras the
		// splash put on it reach onCreate.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.tabs_rg)).getChildCount());
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.news_refresh_list)).getRefreshableView();
		// The list must hold more than two rows before the assert below repeats the same check.
		TestBackend.await("hot news", () -> list.getAdapter().getCount() > 2);
		assertTrue(list.getAdapter().getCount() > 2);
	}
}
