// Stand-in for the iFlytek MSC SDK: there is no speech engine, so speaking a text only takes a time proportional to its length (the local engine needs its resource files); all callbacks are posted to the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	/** Time taken per character of text. */
	private static final long MILLIS_PER_CHAR = 10;
	/** Upper bound of the time taken by one text. */
	private static final long MAX_MILLIS = 2000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<String, String>();
	private SynthesizerListener listener;
	/** True from startSpeaking() until completion or stopSpeaking(), also while paused. */
	private boolean speaking;
	private boolean paused;
	/** True once onSpeakBegin has been called for the current text. */
	private boolean begun;
	/** Time left until completion; counts down only while begun and not paused. */
	private long remainingMillis;
	private long completeAt;

	private final Runnable begin = new Runnable() {
		@Override
		public void run() {
			begun = true;
			listener.onSpeakBegin();
			// The listener may have stopped or destroyed the synthesizer from onSpeakBegin.
			if (speaking && !paused) {
				scheduleComplete();
			}
		}
	};

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			// Cleared before the callback: the listener starts the next text from inside onCompleted.
			speaking = false;
			listener.onCompleted(null);
		}
	};

	private final Runnable speakPaused = new Runnable() {
		@Override
		public void run() {
			listener.onSpeakPaused();
		}
	};

	private final Runnable speakResumed = new Runnable() {
		@Override
		public void run() {
			listener.onSpeakResumed();
		}
	};

	private SpeechSynthesizer() {
	}

	/**
	 * Returns the synthesizer; onInit(0) follows on the main thread, after the caller has it.
	 */
	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		synthesizer.handler.post(new Runnable() {
			@Override
			public void run() {
				initListener.onInit(0);
			}
		});
		return synthesizer;
	}

	public void setParameter(String key, String value) {
		// Only engine_type and tts_res_path are ever read; voice, speed and the other parameters
		// change nothing here, unlike in the iFlytek engine.
		parameters.put(key, value);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	private final Runnable failed = new Runnable() {
		@Override
		public void run() {
			speaking = false;
			listener.onCompleted(new SpeechError());
		}
	};

	/**
	 * Drops any text in progress without completing it, then speaks text: onSpeakBegin is posted,
	 * and onCompleted(null) follows once the text's time has passed. The local engine without its
	 * resource files answers onCompleted with a SpeechError instead.
	 */
	public void startSpeaking(String text, SynthesizerListener listener) {
		// No audio plays, and onBufferProgress and onSpeakProgress are never called, unlike the
		// iFlytek engine, which reports both while speaking.
		stopSpeaking();
		this.listener = listener;
		speaking = true;
		remainingMillis = Math.min(text.length() * MILLIS_PER_CHAR, MAX_MILLIS);
		handler.post("local".equals(parameters.get("engine_type")) && !localResourcesExist() ? failed : begin);
	}

	/** Whether every file named in tts_res_path ("path|<file>;path|<file>,voice_name=...") exists. */
	private boolean localResourcesExist() {
		String resources = parameters.get("tts_res_path");
		if (resources == null) {
			return false;
		}
		for (String resource : resources.split(",")[0].split(";")) {
			if (!new File(resource.substring(resource.indexOf('|') + 1)).isFile()) {
				return false;
			}
		}
		return true;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void pauseSpeaking() {
		if (!speaking || paused) {
			return;
		}
		paused = true;
		if (begun) {
			handler.removeCallbacks(complete);
			remainingMillis = Math.max(0, completeAt - SystemClock.uptimeMillis());
		}
		handler.post(speakPaused);
	}

	public void resumeSpeaking() {
		if (!paused) {
			return;
		}
		paused = false;
		if (begun) {
			scheduleComplete();
		}
		handler.post(speakResumed);
	}

	/**
	 * Ends the text in progress; no onCompleted follows.
	 */
	public void stopSpeaking() {
		handler.removeCallbacks(begin);
		handler.removeCallbacks(failed);
		handler.removeCallbacks(complete);
		handler.removeCallbacks(speakPaused);
		handler.removeCallbacks(speakResumed);
		speaking = false;
		paused = false;
		begun = false;
	}

	/**
	 * Stops speaking and drops every pending callback, onInit included.
	 */
	public void destroy() {
		stopSpeaking();
		handler.removeCallbacksAndMessages(null);
	}

	private void scheduleComplete() {
		completeAt = SystemClock.uptimeMillis() + remainingMillis;
		handler.postDelayed(complete, remainingMillis);
	}
}
