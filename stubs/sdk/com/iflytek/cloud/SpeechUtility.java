// Stand-in for the iFlytek MSC SDK: the SDK entry point; there is no speech service to register with, so it only returns an instance.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
