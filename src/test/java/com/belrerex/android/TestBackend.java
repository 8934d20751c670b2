package com.belrerex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.logic.db.DBBannerLogic;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.logic.db.DBKnowLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;
import com.belrerex.android.service.TTSService;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.hander.QQHander;
import com.belrerex.social.hander.RennHander;
import com.belrerex.social.hander.SinaHander;
import com.belrerex.social.hander.TencentHander;
import com.belrerex.social.hander.WXHander;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renn.rennsdk.RennClient;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test support: one back-end stand-in per JVM, reached by the app through the belrerex.api.host
 * and belrerex.voice.url settings; a fresh device (so a fresh server user) and a fresh process
 * per test; waiting on the main looper, and at each test's end for what the test started.
 */
public final class TestBackend {
	/**
	 * Appended to each IMEI so that two tests never share one, even when nanoTime repeats.
	 */
	private static final AtomicInteger DEVICES = new AtomicInteger();
	/**
	 * Set once per JVM together with the host property; later tests reuse it.
	 */
	private static backend.ApiServer server;

	private TestBackend() {
	}

	/**
	 * Starts the stand-in if no test has yet, gives this test's device its own IMEI, and drops the
	 * DAO, social and image loader singletons an earlier test's application left, as a new process
	 * would.
	 */
	public static synchronized void start() {
		if (System.getProperty("belrerex.api.host") == null) {
			try {
				// Port 0 takes any free port. baseUrl() must end with a slash, since the voice
				// file name is appended to it directly.
				server = backend.ApiServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("belrerex.api.host", server.baseUrl());
			System.setProperty("belrerex.voice.url", server.baseUrl() + "tts_local_resource.zip");
		}
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Example: nanoTime % 100000 = 4217 on the 3rd device gives "8600000042173".
		shadowOf(tm).setDeviceId("86000000" + System.nanoTime() % 100000 + DEVICES.incrementAndGet());
		// Only fields typed ...Dao are nulled, so this test's calls make the DAOs again, as in a
		// new process.
		drop(new Class<?>[] { DBBannerLogic.class, DBChannelLogic.class, DBKnowLogic.class, DBNewsLogic.class, DbReadStatusLogic.class }, "Dao");
		// The empty suffix matches every type, so each static non-final field of these classes is
		// cleared.
		drop(new Class<?>[] { WGSocialService.class, QQHander.class, SinaHander.class, RennHander.class, TencentHander.class,
				WXHander.class, RennClient.class }, "");
		// The image loader keeps the first test's cache folder; set it up on this test's, as at start-up.
		ImageLoader.getInstance().destroy();
		try {
			// Private, so it is reached by reflection; it runs after destroy(), because UIL
			// ignores a new config while one is set.
			Method initImageLoader = WGApplication.class.getDeclaredMethod("initImageLoader");
			initImageLoader.setAccessible(true);
			initImageLoader.invoke(WGApplication.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** This device's rows in the stand-in's share ("share") or speech ("speech") statistics. */
	public static List<Map<String, String>> statistics(String kind) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : server.statistics(kind))
			if (WGApplication.getInstance().getDeviceToken().equals(row.get("devicetoken")))
				rows.add(row);
		return rows;
	}

	/** Nulls the classes' static, non-final fields whose type name ends with the suffix. */
	private static void drop(Class<?>[] classes, String typeSuffix) {
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				// Static finals are skipped, as Field.set cannot change them even with access
				// granted.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& f.getType().getSimpleName().endsWith(typeSuffix)) {
					f.setAccessible(true);
					try {
						// A null target, since the fields are static.
						f.set(null, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline: idle() runs only what is due and never moves the looper clock, so
		// replies from other threads need real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after idling, so replies already posted to the main looper have run.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Gives worker threads time to post their results without spinning.
			Thread.sleep(20);
		}
	}

	/**
	 * Run at each test's end (by TestWGApplication): stops the reading service's daily timer, and
	 * waits until the requests, image loads and background tasks the test started have ended and
	 * their replies have run, so that none of them posts to the main looper after the test, where the
	 * next test's start would run it.
	 */
	public static void finish() {
		try {
			// The timer runs on its own thread, outside the looper; without cancel it keeps firing
			// during later tests.
			if (TTSService.getInstance() != null)
				((Timer) field(TTSService.class, TTSService.getInstance(), "timer")).cancel();
			// All must be idle together: an ended request may start an image load, and either may
			// post to the looper. A null queue or engine means the test never made one.
			await("the test's requests and background tasks to end", () -> {
				Object queue = field(WGApplication.class, WGApplication.getInstance(), "mRequestQueue");
				Object engine = field(ImageLoader.class, ImageLoader.getInstance(), "engine");
				return (queue == null || isEmpty((Set<?>) field(RequestQueue.class, queue, "mCurrentRequests")))
						&& (engine == null || idle(field(engine.getClass(), engine, "taskDistributor"))
								&& idle(field(engine.getClass(), engine, "taskExecutor"))
								&& idle(field(engine.getClass(), engine, "taskExecutorForCachedImages")))
						&& idle(AsyncTask.THREAD_POOL_EXECUTOR) && shadowOf(Looper.getMainLooper()).isIdle();
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(Set<?> set) {
		// Locks the set as Volley's RequestQueue does when it adds or removes a request.
		synchronized (set) {
			return set.isEmpty();
		}
	}

	private static boolean idle(Object executor) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		// A null pool counts as idle. A task sneaking in between the two reads is caught on
		// await's next round.
		return pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	private static Object field(Class<?> type, Object target, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only fields declared on type itself, hence engine.getClass() for
		// the engine's fields.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Lets the main looper's clock run on, firing what was posted with a delay. */
	public static void idleFor(long millis) {
		// Unlike await, this moves the looper clock; posts due within millis run in time order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
