/*
 * Checks two behaviours of the main activity: the bottom tabs swap the selected icon and show
 * exactly one of the four fragments, and the back key needs two presses close together to exit.
 * setUp starts the test backend and builds a fully set-up activity into main for each test.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private MainActivity main;

	@Before
	public void setUp() {
		TestBackend.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Reads the drawable resource the tab's ImageView was created from, so icons are compared by
	 * resource id rather than by bitmap.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchAndShowOneFragmentAtATime() {
		// The five-step walk ends on tab a again, so tab d must be back on its normal icon, which
		// the check after the loop confirms.
		int[] tabs = { R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d, R.id.tab_rb_a };
		int[] images = { R.id.tab_rb_a_image, R.id.tab_rb_b_image, R.id.tab_rb_c_image, R.id.tab_rb_d_image, R.id.tab_rb_a_image };
		int[] selected = { R.drawable.new_sel, R.drawable.recommend_sel, R.drawable.knowledge_sel, R.drawable.user_sel, R.drawable.new_sel };
		for (int t = 0; t < tabs.length; t++) {
			main.findViewById(tabs[t]).performClick();
			TestBackend.idleFor(0);
			assertEquals(selected[t], icon(images[t]));
			for (int f = 0; f < 4; f++) {
				Fragment fragment = main.fragments.get(f);
				boolean shown = fragment.isAdded() && !fragment.isHidden();
				// t % 4 maps the fifth step back to fragment 0. For example, t = 4 expects
				// fragment 0 shown and fragments 1 to 3 hidden or not added.
				assertEquals("tab " + t + " fragment " + f, f == t % 4, shown);
			}
		}
		assertEquals(R.drawable.user_nor, icon(R.id.tab_rb_d_image));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次"));
		assertFalse(main.isFinishing());
		// Idling 2100 ms moves the second press outside the two-second window, so it counts as a
		// fresh first press and shows the toast again instead of exiting.
		TestBackend.idleFor(2100);
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次"));

		SecurityManager before = System.getSecurityManager();
		// The exit is caught by a security manager whose checkExit throws. checkPermission is left
		// empty so that restoring the old manager in finally is not refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			// The third press comes straight after the second, inside the window, so the activity
			// calls System.exit with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}
}
