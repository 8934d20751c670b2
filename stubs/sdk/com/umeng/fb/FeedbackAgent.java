// Stand-in for the Umeng feedback SDK: there is no feedback server, so starting the feedback screen only counts the request.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	/** How many times the feedback screen was asked for, so a run can see it. */
	public static int started;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		started++;
	}
}
