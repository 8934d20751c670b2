// Stand-in for the iFlytek MSC SDK: the callbacks of SpeechSynthesizer.startSpeaking().
package com.iflytek.cloud;

public interface SynthesizerListener {

	void onSpeakBegin();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onCompleted(SpeechError error);
}
