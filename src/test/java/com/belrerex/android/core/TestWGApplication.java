package com.belrerex.android.core;

import com.belrerex.android.TestBackend;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Test support: the app's own application, which Robolectric creates in its place (it takes Test +
 * the manifest's application name when there is one) so that each test ends with
 * {@link TestBackend#finish()}.
 */
public class TestWGApplication extends WGApplication implements TestLifecycleApplication {

	/**
	 * Nothing to do before a test; each test calls TestBackend.start() itself.
	 */
	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// Runs after every test, so none of its pending work reaches the next test's looper.
		TestBackend.finish();
	}
}
