package com.belrerex.android.tts;

import android.speech.tts.TextToSpeech;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 语音合成回调监听器。
 * <p>
 * Serves both engines: iFlytek calls the SynthesizerListener methods, the system engine reports
 * the end of an utterance, which is passed on as a successful onCompleted.
 * </p>
 */
public abstract class WGTTSSpeakListener implements SynthesizerListener, TextToSpeech.OnUtteranceCompletedListener {

	@Override
	public abstract void onSpeakBegin();

	@Override
	public abstract void onCompleted(SpeechError error);

	/**
	 * Empty defaults: a subclass needs only onSpeakBegin and onCompleted.
	 */
	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
	}

	@Override
	public void onSpeakPaused() {
	}

	@Override
	public void onSpeakResumed() {
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}

	/** 系统引擎播放完成 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// Null error means success; the utterance id is not passed on, so every utterance ends the
		// same way.
		onCompleted(null);
	}
}
