// Stand-in for the Umeng feedback SDK: there is no feedback server, so starting the feedback screen is a no-op.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
