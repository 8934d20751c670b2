package com.belrerex.android;

import com.belrerex.android.core.http.ResponseAdapter;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Test support: asks the stand-in through one of the app's logic calls and waits for the reply.
 */
public final class TestRequests {

	private TestRequests() {
	}

	/** Sends the request the call makes and returns the reply body. */
	public static String reply(Consumer<ResponseAdapter> request) throws Exception {
		// A final holder the anonymous listener can write to.
		final AtomicReference<String> body = new AtomicReference<String>();
		request.accept(new ResponseAdapter() {
			@Override
			public void onResponse(String response) {
				body.set(response);
			}
		});
		// Only onResponse sets the body, so an error reply, or a null one, ends in await's
		// ten-second timeout.
		TestBackend.await("reply", () -> body.get() != null);
		return body.get();
	}
}
