/*
 * Wraps the platform TextToSpeech, bound to one engine package, behind the handler interface. The
 * first speak only constructs the engine; its init callback calls speak again. That call finds the
 * engine ready and speaks on the music stream with centred pan and full volume, flushing anything
 * queued. Pause and resume do nothing. Release shuts the engine down so the next speak creates a
 * new one.
 */
package com.belrerex.android.tts.hander;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.belrerex.android.tts.WGTTSSpeakListener;
import com.belrerex.android.tts.listener.WGInitListener;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class InsideTTSHander extends TTSHanderAdapter{

	/**
	 * Pairs a display label with an engine package name; only one constant is read in this file.
	 */
	enum TTSEngineType {
		google("Google 文字转语音引擎", "com.google.android.tts"),
		pico("Pico TTS", "com.svox.pico"),
		ifly("灵犀语音助手", "com.iflytek.cmcc"),
		samsung("三星文字转语音引擎", "com.samsung.SMT");
		
		private String label; 
		private String name;
		private TTSEngineType(String label, String name) {
			this.label = label;
			this.name = name;
		}
		public String getLabel() {
			return label;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * Passed as the engine package to the TextToSpeech constructor; it is the same package that
	 * isSupportChinese looks up.
	 */
	private static String chineseLanguageEngine = TTSEngineType.samsung.getName();
	
	private TextToSpeech tts;
	private String utteranceId;
	private Context context;
	public InsideTTSHander(Context context) {
		this.tts = null;
		this.utteranceId = null;
		this.context = context;
	}
	public static boolean isSupportChinese(Context context){
		PackageManager packageManager = context.getPackageManager();
		boolean hasChineseLanguageEngine = false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches a package removed while keeping its data; a
			// missing package throws and leaves the result false.
			PackageInfo packageInfo = packageManager.getPackageInfo(TTSEngineType.samsung.getName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			if(packageInfo != null){
				hasChineseLanguageEngine = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装该引擎
		}
		return hasChineseLanguageEngine;
	}
	@Override
	public synchronized void speak(final String text, final WGTTSSpeakListener listener) {
		if (tts != null){
			if(tts.isSpeaking()){
				tts.stop();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			//播放参数
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_MUSIC));
			params.put(TextToSpeech.Engine.KEY_PARAM_PAN, "0"); //左右均衡0
			params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");//音量
			// The id is the text's hash, so speaking the same text twice reuses the same id.
			utteranceId = String.valueOf(text.hashCode());
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
			// The listener is passed straight in, so it must be usable as the platform's utterance
			// completion listener.
			tts.setOnUtteranceCompletedListener(listener);
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		}else{
			//未创建或创建失败
			tts = new TextToSpeech(context, new WGInitListener() {
				@Override
				public void onInit(int status) {
					if (status != TextToSpeech.SUCCESS) {
						// Set up can fail inside the constructor, before tts is assigned, or after release().
						if (tts != null) {
							tts.shutdown();
						}
						tts = null;
					}else {
						// tts is set by now, so this call takes the first branch and speaks.
						speak(text, listener);
					}
				}
			}, chineseLanguageEngine);
		}
	}

	@Override
	public void pause() {
		// 不支持
	}
	@Override
	public void resume() {
		// 不支持
	}

	@Override
	public void stop() {
		if (tts != null && tts.isSpeaking()) {
			tts.stop();
		}
	}
	@Override
	public void release() {
		if(tts != null){
			synchronized (tts) {
				if (tts.isSpeaking()) {
					tts.stop();
				}
				tts.shutdown();
				// Clearing the field makes the next speak construct a new engine.
				tts = null;
			}
		}
	}
}
