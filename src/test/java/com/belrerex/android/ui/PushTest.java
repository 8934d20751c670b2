/*
 * Exercises the push receiver and the browsable deep links under Robolectric. Each test either
 * broadcasts a push message or resolves a link, then checks the notification that is posted. It
 * follows that notification's content intent through a fresh MainActivity to the detail screen
 * MainActivity starts next. push builds and sends the broadcast, onlyNotification reads back the
 * single posted notification, and jump replays an intent into MainActivity. The notification list
 * comes from the shadowed NotificationManager, so assertions see what was posted since the test
 * began.
 */
package com.belrerex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belrerex.android.R;
import com.belrerex.android.TestBackend;
import com.belrerex.android.reciver.PushRecever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The Robolectric application, fetched again in setUp for each test and used as sender,
	 * context and package manager source for every broadcast and lookup.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Delivers a custom message as the push service does. */
	private void push(String extra) {
		// setClass makes the broadcast explicit, so it reaches PushRecever directly; the body is a
		// fixed string, and the extra is the JSON payload that decides what gets posted.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setClass(app, PushRecever.class);
		intent.addCategory(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "message");
		// In the tests below, notifyType in this payload picks the target: 0 news, 1 knowledge, 2
		// a plain link.
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(intent);
		// Lets the main thread catch up so the receiver's notification is posted before the caller
		// inspects it.
		TestBackend.idleFor(0);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The one notification posted so far: its title, its text and the screen it opens. */
	private Intent onlyNotification(String title, String text) {
		// Exactly one notification must exist; none or a duplicate fails here before title and
		// text are read.
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		assertEquals(text, shadowOf(n).getContentText().toString());
		// The saved intent is the one wrapped in the notification's PendingIntent; it needs
		// FLAG_ACTIVITY_NEW_TASK because it is launched from outside any activity.
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return target;
	}

	/** Opens the app with the intent and returns the screen it goes on to. */
	private static Intent jump(Intent into) {
		// Only intents aimed at MainActivity are accepted; setup runs its lifecycle, and whatever
		// it starts next is the screen the intent really leads to.
		assertEquals(MainActivity.class.getName(), into.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, into).setup().get();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void newsMessageNotifiesAndOpensTheNewsAsAPush() {
		// Type 0 with a numeric id: id 112, title and source become newsId, newsTitle and
		// newsSource, and isPush is 1 to mark the push origin.
		push("{\"notifyType\":\"0\",\"notifyContent\":\"全城开跑\",\"id\":112,\"notifyTitle\":\"城市马拉松\",\"source\":\"体育频道\"}");
		Intent detail = jump(onlyNotification("城市马拉松", "全城开跑"));
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(112, detail.getIntExtra("newsId", 0));
		assertEquals("城市马拉松", detail.getStringExtra("newsTitle"));
		assertEquals("体育频道", detail.getStringExtra("newsSource"));
		assertEquals(1, detail.getIntExtra("isPush", 0));
	}

	@Test
	public void knowledgeMessageOpensTheKnowledgeWithAStringIdAndIntCategory() {
		// Type 1 with a string id: getExtras().get checks types too, so knowId must stay the
		// String k12 and knowCategory the Integer 3.
		push("{\"notifyType\":\"1\",\"notifyContent\":\"三分钟读懂\",\"id\":\"k12\",\"notifyTitle\":\"知识点\",\"knowCategory\":3}");
		Intent detail = jump(onlyNotification("知识点", "三分钟读懂"));
		assertEquals(KnlDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("k12", detail.getExtras().get("knowId"));
		assertEquals(3, detail.getExtras().get("knowCategory"));
		assertEquals("知识点", detail.getStringExtra("knowTitle"));
	}

	@Test
	public void linkMessageOpensTheLinkUnderTheAppName() {
		// The link sits under the test API host taken from a system property; with no notifyTitle,
		// the title is the app name and the notification opens ACTION_VIEW on the URL directly,
		// not MainActivity.
		String url = System.getProperty("belrerex.api.host") + "pages/news/101.html";
		push("{\"notifyType\":\"2\",\"notifyContent\":\"活动\",\"notifyUrl\":\"" + url + "\"}");
		Intent view = onlyNotification(app.getString(R.string.app_name), "活动");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(url), view.getData());
	}

	@Test
	public void registrationTagsTheChannelAndIncompleteMessagesPostNothing() {
		// Registration comes first; afterwards JPushInterface.tags must be exactly the one
		// official tag.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).setClass(app, PushRecever.class)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1"));
		// Each message lacks something: news without source, knowledge without knowCategory, a
		// link without notifyUrl, no notifyType, and a body that is not JSON; none may post a
		// notification.
		push("{\"notifyType\":\"0\",\"notifyContent\":\"c\",\"id\":1,\"notifyTitle\":\"t\"}");
		push("{\"notifyType\":\"1\",\"notifyContent\":\"c\",\"id\":\"k1\",\"notifyTitle\":\"t\"}");
		push("{\"notifyType\":\"2\",\"notifyContent\":\"c\"}");
		push("{\"notifyContent\":\"c\",\"notifyUrl\":\"x\"}");
		push("not json");
		assertTrue(notifications().isEmpty());
		assertEquals(Collections.singleton("official"), JPushInterface.tags);
	}

	/** A link as the browser hands it over: resolved by the manifest, then opened. */
	private Intent link(String uri) {
		// CATEGORY_BROWSABLE is added as a browser would, so resolveActivity only matches manifest
		// filters that accept browsable links; jump then requires that match to be MainActivity.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo to = app.getPackageManager().resolveActivity(link, 0);
		return jump(link.setClassName(app, to.activityInfo.name));
	}

	@Test
	public void deepLinksOpenTheDetailScreens() {
		// In the news scheme the host is the source, the first path segment the title (the encoded
		// space stays a space), and the number before .html the int id.
		Intent news = link("wgnews://%E4%BD%93%E8%82%B2%E9%A2%91%E9%81%93/%E5%9F%8E%E5%B8%82%20%E9%A9%AC%E6%8B%89%E6%9D%BE/112.html");
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("体育频道", news.getStringExtra("newsSource"));
		assertEquals("城市 马拉松", news.getStringExtra("newsTitle"));
		assertEquals(112, news.getIntExtra("newsId", 0));

		// In the knowledge scheme the host is the category, read as the int 3, the path segment is
		// the title, and the file name before .html is the string id.
		Intent know = link("wgknowledge://3/%E7%9F%A5%E8%AF%86%E7%82%B9/k12.html");
		assertEquals(KnlDetailActivity.class.getName(), know.getComponent().getClassName());
		assertEquals(3, know.getExtras().get("knowCategory"));
		assertEquals("知识点", know.getStringExtra("knowTitle"));
		assertEquals("k12", know.getExtras().get("knowId"));
	}
}
