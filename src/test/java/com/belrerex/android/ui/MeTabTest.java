/*
 * Exercises the 我 tab of the main activity. It covers sign-in through the QQ, Sina Weibo, Tencent
 * Weibo and Renren SDKs, the invitation the other providers post or share after sign-in, and the
 * liked-keyword grid with its input rules and its round trip through the server. openMeTab and
 * awaitSignedIn are shared steps. The sign-in tests read the size of the SDK's recorded posts
 * before acting, so the one new post can be matched at that index. Server-side keyword state is
 * read back by calling UserLogic.requestMeKeywords through TestRequests.reply.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.TestRequests;
import com.belrerex.android.entity.KeywordEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.entity.UserEntity;
import com.belrerex.android.logic.UserLogic;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGSocialService;
import com.renn.rennsdk.RennService;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.Authorize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/** Opens the app's main screen on the 我 tab and returns that tab's view. */
	static View openMeTab(ActivityController<MainActivity> controller) {
		// setup runs create through resume, so the tab views exist before the click. Idling the
		// main looper lets the fragment switch commit before the view of fragments index 3, the
		// one behind tab d, is read.
		MainActivity main = controller.setup().get();
		main.findViewById(R.id.tab_rb_d).performClick();
		shadowOf(main.getMainLooper()).idle();
		return main.fragments.get(3).getView();
	}

	/** Waits for the sign-in to reach the server and checks the header it leaves. */
	static void awaitSignedIn(View me, String nick, ShareMedia media, int icon) throws Exception {
		// The user-info block turning visible marks the server's answer. The checks after it read
		// views and saved state that settle only after that answer.
		TestBackend.await("server login", () -> me.findViewById(R.id.lin_user_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, me.findViewById(R.id.lin_login).getVisibility());
		assertEquals(nick, ((TextView) me.findViewById(R.id.me_user_name)).getText().toString());
		// The gender icon is expected to be the male one for all four providers' accounts, while
		// me_login must show the provider icon passed in as icon.
		assertEquals(R.drawable.me_man_icon, shadowOf(((ImageView) me.findViewById(R.id.me_gender)).getDrawable()).getCreatedFromResId());
		assertEquals(icon, shadowOf(((ImageView) me.findViewById(R.id.me_login)).getDrawable()).getCreatedFromResId());
		UserEntity saved = ShareTools.getUserInfo();
		// ShareTools holds the signed-in user. It must be marked oauthed, carry the provider that
		// was used, and have a non-empty server user id.
		assertTrue(saved.isOauthed());
		assertEquals(media, saved.getShareMedia());
		assertFalse(saved.getUserId().isEmpty());
	}

	@Test
	public void signInWithQQ() throws Exception {
		View me = openMeTab(Robolectric.buildActivity(MainActivity.class));
		assertEquals(View.VISIBLE, me.findViewById(R.id.lin_login).getVisibility());
		// Keywords are added while signed out, so the test can show they do not carry over to the
		// newly signed-in account.
		addKeywords(me, "胶片 流星雨");
		me.findViewById(R.id.me_login_qq).performClick();
		awaitSignedIn(me, com.tencent.tauth.StandInAccount.NICKNAME, ShareMedia.QQ, R.drawable.me_qq_icon);
		final GridView grid = (GridView) me.findViewById(R.id.i_seegridview);
		// After sign-in the grid reflects the account, which has no keywords, so its count goes to
		// 0 and the empty-state view no_see shows.
		TestBackend.await("the new account's empty keywords", () -> grid.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, me.findViewById(R.id.no_see).getVisibility());
	}

	@Test
	public void signInWithSina() throws Exception {
		View me = openMeTab(Robolectric.buildActivity(MainActivity.class));
		// statuses records what the Sina SDK posted. Taking its size first lets the test find this
		// sign-in's single new status at index posted.
		int posted = AsyncWeiboRunner.statuses.size();
		me.findViewById(R.id.me_login_sina).performClick();
		awaitSignedIn(me, com.sina.weibo.sdk.StandInAccount.SCREEN_NAME, ShareMedia.sina, R.drawable.me_sina_icon);
		TestBackend.await("invitation posted", () -> AsyncWeiboRunner.statuses.size() == posted + 1);
		// The expected invitation is sms_body followed by sms_downUrl, built by invitation from
		// the same string resources.
		assertEquals(invitation(me), AsyncWeiboRunner.statuses.get(posted));
	}

	/** The app invitation a sign-in other than QQ posts. */
	private static String invitation(View me) {
		return me.getContext().getString(R.string.sms_body) + me.getContext().getString(R.string.sms_downUrl);
	}

	/** Signs in with Tencent Weibo through its web authorize screen. */
	static void signInWithTencentWeibo(MainActivity main, View me) throws Exception {
		me.findViewById(R.id.me_login_tx).performClick();
		// Idling lets the click's queued work start the authorize activity for result before it is
		// read.
		shadowOf(main.getMainLooper()).idle();
		ShadowActivity.IntentForResult auth = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Authorize.class.getName(), auth.intent.getComponent().getClassName());
		// Only create is run on Authorize, with the intent main started. The OK result is then
		// handed back to main by hand, because Robolectric does not route results between
		// activities on its own.
		Robolectric.buildActivity(Authorize.class, auth.intent).create();
		shadowOf(main).receiveResult(auth.intent, Activity.RESULT_OK, null);
		awaitSignedIn(me, com.tencent.weibo.sdk.android.StandInAccount.NICK, ShareMedia.tencent, R.drawable.me_tx_icon);
	}

	@Test
	public void signInWithTencentWeiboThroughTheWebAuthorizeScreen() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		View me = openMeTab(controller);
		int posted = WeiboAPI.posted.size();
		signInWithTencentWeibo(controller.get(), me);
		TestBackend.await("invitation posted", () -> WeiboAPI.posted.size() == posted + 1);
		assertEquals(invitation(me), WeiboAPI.posted.get(posted));
	}

	@Test
	public void signInWithTencentWeiboAuthorizedBeforeForAComment() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		View me = openMeTab(controller);
		// Authorizing Tencent Weibo from the forward screen first leaves the social service
		// oauthed for that provider before the 我 tab button is used.
		Forward_Activity f = Robolectric.buildActivity(Forward_Activity.class).setup().get();
		f.findViewById(R.id.aconut_tencent).performClick();
		shadowOf(f.getMainLooper()).idle();
		ShadowActivity.IntentForResult auth = shadowOf(f).getNextStartedActivityForResult();
		Robolectric.buildActivity(Authorize.class, auth.intent).create();
		shadowOf(f).receiveResult(auth.intent, Activity.RESULT_OK, null);
		TestBackend.await("tencent authorized", () -> WGSocialService.getSocialService(f).isOauthed(ShareMedia.tencent));

		int posted = WeiboAPI.posted.size();
		// With authorization already in place, this click must lead straight to the server login.
		me.findViewById(R.id.me_login_tx).performClick();
		awaitSignedIn(me, com.tencent.weibo.sdk.android.StandInAccount.NICK, ShareMedia.tencent, R.drawable.me_tx_icon);
		TestBackend.await("invitation posted", () -> WeiboAPI.posted.size() == posted + 1);
		// An extra 1000 ms of idle gives any late work time to run. After it, no authorize
		// activity may have been started and no second invitation posted.
		TestBackend.idleFor(1000);
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
		assertEquals(posted + 1, WeiboAPI.posted.size());
	}

	@Test
	public void signInWithRenren() throws Exception {
		View me = openMeTab(Robolectric.buildActivity(MainActivity.class));
		int shared = RennService.shared.size();
		me.findViewById(R.id.me_login_rr).performClick();
		awaitSignedIn(me, com.renn.rennsdk.StandInAccount.NAME, ShareMedia.renren, R.drawable.me_rr_icon);
		TestBackend.await("invitation shared", () -> RennService.shared.size() == shared + 1);
		// Renren is checked only through the shared link, which must be the download URL from
		// sms_downUrl.
		assertEquals(me.getContext().getString(R.string.sms_downUrl), RennService.shared.get(shared).getUrl());
	}

	private static void addKeywords(View me, String text) {
		((EditText) me.findViewById(R.id.i_cansee_edit)).setText(text);
		me.findViewById(R.id.i_see_go_bt).performClick();
	}

	/**
	 * Builds the grid's keyword names in adapter order as a List string such as [电影, 足球], the same
	 * format serverKeywords builds, so the two compare as plain strings.
	 */
	private static String names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((KeywordEntity) grid.getAdapter().getItem(i)).getName());
		return names.toString();
	}

	/** The keywords the server now gives the tab. */
	private static String serverKeywords() throws Exception {
		// The reply is parsed as a RemoteEntity. Its serverJson part is then written back to JSON
		// and parsed with the keyword-list type token to get KeywordEntity items.
		RemoteEntity remote = GsonUtil.jsonToObject(TestRequests.reply(UserLogic::requestMeKeywords), RemoteEntity.class);
		List<String> names = new ArrayList<String>();
		for (KeywordEntity k : GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()), Constance.TYPE_TOKEN_KEYWORD_LIST))
			names.add(k.getName());
		return names.toString();
	}

	private static void awaitServerKeywords(final String expected) throws Exception {
		// expected is compared with a fresh server read each time the condition is evaluated, so a
		// save still in flight does not fail the test early.
		TestBackend.await("server keywords " + expected, () -> expected.equals(serverKeywords()));
	}

	@Test
	public void likedKeywordsAreSavedOnPauseComeBackFromTheServerAndCanAllBeRemoved() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class);
		View me = openMeTab(first);
		addKeywords(me, "足球 电影");
		GridView grid = (GridView) me.findViewById(R.id.i_seegridview);
		// Entering 足球 then 電影 in one input lists 电影 first, so the later word of the input ends up
		// at the front of the grid.
		assertEquals("[电影, 足球]", names(grid));
		assertEquals(View.VISIBLE, me.findViewById(R.id.have_see).getVisibility());
		// Pausing the activity is what sends the keywords to the server, so the test waits on the
		// server's list rather than on the UI.
		first.pause();
		awaitServerKeywords("[电影, 足球]");

		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
		final GridView again = (GridView) openMeTab(second).findViewById(R.id.i_seegridview);
		// A fresh activity, where nothing was typed, must show the two words loaded back from the
		// server.
		TestBackend.await("keywords shown", () -> again.getAdapter().getCount() == 2);
		assertEquals("[电影, 足球]", names(again));
		// Clicking an item removes it: [电影, 足球] becomes [足球], and a second click on position 0
		// empties the grid and shows no_see.
		again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
		assertEquals("[足球]", names(again));
		again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
		assertEquals(View.VISIBLE, again.getRootView().findViewById(R.id.no_see).getVisibility());
		second.pause();
		// The second pause must save the now-empty list, so the server ends with [].
		awaitServerKeywords("[]");
	}

	@Test
	public void keywordInputRules() throws Exception {
		View me = openMeTab(Robolectric.buildActivity(MainActivity.class));
		GridView grid = (GridView) me.findViewById(R.id.i_seegridview);
		// Empty input, a # and a full-width comma are each refused with a toast and add nothing,
		// as the zero count afterwards confirms.
		addKeywords(me, "");
		assertEquals("请输入您想要看的关键字", ShadowToast.getTextOfLatestToast());
		addKeywords(me, "足球#");
		assertEquals("请删除特殊字符", ShadowToast.getTextOfLatestToast());
		addKeywords(me, "篮球，排球");
		assertEquals("请删除特殊字符", ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid.getAdapter().getCount());

		// Runs of spaces are skipped, so "  a  b " yields only a and b, listed as [b, a]. The edit
		// box is cleared after a successful add.
		addKeywords(me, "  a  b ");
		assertEquals("[b, a]", names(grid));
		assertEquals("", ((EditText) me.findViewById(R.id.i_cansee_edit)).getText().toString());

		StringBuilder thirty = new StringBuilder();
		for (int i = 0; i < 30; i++)
			thirty.append("k").append(i).append(' ');
		addKeywords(me, thirty.toString());
		// Thirty words on top of a and b make 32 entries. The next word is refused with the limit
		// toast and the count stays at 32.
		assertEquals(32, grid.getAdapter().getCount());
		addKeywords(me, "more");
		assertEquals("自定义我想看关键字已达上限", ShadowToast.getTextOfLatestToast());
		assertEquals(32, grid.getAdapter().getCount());
	}
}
