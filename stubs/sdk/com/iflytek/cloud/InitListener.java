// Stand-in for the iFlytek MSC SDK: the listener told when a SpeechSynthesizer is ready (code 0 means success).
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
