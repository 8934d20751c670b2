/*
 * Everything runs in one test method on Robolectric's main looper, with TestBackend supplying the
 * server and the simulated clock. Permissions are granted before any service or activity starts.
 * Each activity is built and driven through its full setup. Order matters here: the splash must
 * exist before its next started activity can be read, and the screen is read only after the news
 * list has loaded.
 */
package com.belrerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.service.TTSService;
import com.belrerex.android.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (kept out of the normal test run by its name): starts the back-end
 * stand-in, then does the host's part in Robolectric: launches the manifest's launcher activity,
 * starts the services the app starts, lets the splash open the main screen, prints what it shows
 * and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TestBackend.start();
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Grants every permission the manifest requests, so permission checks pass as on a device
		// where the user accepted them.
		shadowOf(app).grantPermissions(permissions);
		// Picks up only the services already asked for at this point.
		startServices(app);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first activity in this package that matches MAIN and LAUNCHER. This throws
		// IndexOutOfBoundsException if the manifest declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity splash = start(launch.setClassName(app, launcher.activityInfo.name));
		// Advances the simulated clock 1.1 seconds so work the splash posted with a delay runs
		// before its next started activity is read.
		TestBackend.idleFor(1100);
		final MainActivity main = (MainActivity) start(shadowOf(splash).getNextStartedActivity());
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.news_refresh_list)).getRefreshableView();
		// The count comes from the wrapping adapter, which also counts header and footer views.
		// That is why the wait is for more than two entries, not for a non-empty list.
		TestBackend.await("the news list", () -> list.getAdapter().getCount() > 2);
		// Two more seconds of simulated time let delayed work after the load run before text and
		// pixels are read.
		TestBackend.idleFor(2000);

		System.out.println("Tabs: " + texts(main, R.id.tab_rb_a_text, R.id.tab_rb_b_text, R.id.tab_rb_c_text, R.id.tab_rb_d_text));
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.rg_nav_content);
		StringBuilder channels = new StringBuilder();
		// Each child of the channel bar must hold a nav_item_title TextView, or findViewById gives
		// null and the cast chain throws.
		for (int i = 0; i < bar.getChildCount(); i++)
			channels.append(((TextView) bar.getChildAt(i).findViewById(R.id.nav_item_title)).getText()).append(" | ");
		System.out.println("Channels: " + channels);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Iterates the wrapped adapter so headers and footers are skipped and each item is a
		// NewsEntity.
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
			System.out.println("News: " + ((NewsEntity) adapter.getWrappedAdapter().getItem(i)).getTitle());

		View screen = main.getWindow().getDecorView();
		// Uses the decor view's laid-out size; a width or height of 0 would make createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The relative path resolves against the working directory, so the target folder must
		// exist for the stream to open.
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Loads the intent's component class by name and runs it through create, start and resume via
	 * setup. An intent with no component throws NullPointerException.
	 */
	private static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Creates and starts each service the app has asked for (TTSService). */
	private static void startServices(Application app) {
		Intent service;
		// Drains Robolectric's record of started services; any service other than TTSService is
		// consumed without being started.
		while ((service = shadowOf(app).getNextStartedService()) != null)
			if (TTSService.class.getName().equals(service.getComponent().getClassName()))
				Robolectric.buildService(TTSService.class, service).create().startCommand(0, 1);
	}

	/**
	 * Appends " | " after every text, including the last one.
	 */
	private static String texts(Activity activity, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids)
			text.append(((TextView) activity.findViewById(id)).getText()).append(" | ");
		return text.toString();
	}
}
