/*
 * Tests the invite-friends screen. Invitations sent by messaging app, SMS and email all carry the
 * invitation body, and the SMS and email text add the download link; the follower list grows in
 * steps of 50 each time scrolling stops at its last row. Counters on the SDK classes are read
 * before a click and compared after it, so sends made earlier in the same process do not disturb
 * the checks.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.sina.weibo.sdk.StandInAccount;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	private Friend_Activity friends;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		friends = Robolectric.buildActivity(Friend_Activity.class).setup().get();
	}

	@Test
	public void weixinSmsAndEmailInvitationsCarryTheDownloadText() throws Exception {
		// The SMS and email text is the body string followed directly by the download URL string,
		// with nothing in between.
		String text = friends.getString(R.string.sms_body) + friends.getString(R.string.sms_downUrl);
		// Records how many messages were already sent, so the one sent by this click is found at
		// index sent.
		int sent = WXAPIFactory.sent.size();
		friends.findViewById(R.id.invite_weixin).performClick();
		TestBackend.await("weixin invitation", () -> WXAPIFactory.sent.size() == sent + 1);
		WXMediaMessage message = ((SendMessageToWX.Req) WXAPIFactory.sent.get(sent)).message;
		assertEquals(friends.getString(R.string.shareInfo_str), message.title);
		assertEquals(friends.getString(R.string.sms_body), message.description);
		friends.findViewById(R.id.invite_duanxin).performClick();
		Intent sms = shadowOf(friends).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: with no number leaves the choice of recipient to the user.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));

		friends.findViewById(R.id.invite_email).performClick();
		Intent chooser = shadowOf(friends).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Email goes through a chooser that wraps the actual SEND intent; message/rfc822 is the
		// MIME type for an email message.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(friends.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Shows the last row and stops scrolling there, as a fling to the end does. */
	private void scrollToEnd(ListView list) {
		// Selects the last row and idles so it is laid out, then calls the scroll-state callback
		// on the activity directly with the idle state.
		list.setSelection(list.getCount() - 1);
		TestBackend.idleFor(100);
		friends.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void stoppingAtTheEndAgainWhileAPageLoadsAsksForItOnce() throws Exception {
		final ListView list = (ListView) friends.findViewById(R.id.listview_friends);
		friends.findViewById(R.id.friend_sina_oauth_propmt).performClick();
		TestBackend.await("first page", () -> list.getCount() == 50);
		scrollToEnd(list);
		// the user stops at the end again between the main thread's steps until the page is in
		for (int i = 0; i < 20 && list.getCount() == 50; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			friends.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		TestBackend.idleFor(100);
		assertEquals(100, list.getCount());
	}

	@Test
	public void sinaFollowersLoadAfterAuthorisationPageByPageAndCanBeTold() throws Exception {
		View prompt = friends.findViewById(R.id.friend_sina_oauth_propmt);
		final ListView list = (ListView) friends.findViewById(R.id.listview_friends);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals(0, list.getCount());
		prompt.performClick();
		TestBackend.await("first page", () -> list.getCount() == 50);
		scrollToEnd(list);
		TestBackend.await("second page", () -> list.getCount() == 100);
		scrollToEnd(list);
		// The last page is shorter than 50, so the count stops at FOLLOWERS_COUNT, and a further
		// stop at the end adds nothing.
		TestBackend.await("last page", () -> list.getCount() == StandInAccount.FOLLOWERS_COUNT);
		scrollToEnd(list);
		TestBackend.idleFor(100);
		assertEquals(StandInAccount.FOLLOWERS_COUNT, list.getCount());

		list.setSelection(0);
		TestBackend.idleFor(100);
		View row = list.getChildAt(0);
		assertEquals("sina_follower_1", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
		int posted = AsyncWeiboRunner.statuses.size();
		row.findViewById(R.id.tell_tofriend).performClick();
		TestBackend.await("invitation posted", () -> AsyncWeiboRunner.statuses.size() == posted + 1);
		// The post is an @mention of the follower, then "// ", then the invitation text.
		assertEquals("@sina_follower_1// " + friends.getString(R.string.sms_body) + friends.getString(R.string.sms_downUrl), AsyncWeiboRunner.statuses.get(posted));
		// The row is fetched again after the post, and its tell button must now be replaced by
		// tell_toend.
		row = list.getChildAt(0);
		assertEquals(View.GONE, row.findViewById(R.id.tell_tofriend).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tell_toend).getVisibility());
	}
}
