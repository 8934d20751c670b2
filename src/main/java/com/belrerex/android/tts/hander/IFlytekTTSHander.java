/*
 * Drives an iFlytek SpeechSynthesizer, created lazily on the first speak. Once creation succeeds
 * it is configured with the engine type, the voicer, an audio cache path and, for the "local"
 * engine, the offline resource path. Later speak calls reuse it, stopping any current speech
 * first. Pause and resume track isPause so resume acts only after a pause. Release destroys the
 * synthesizer so that the next speak builds a new one.
 */
package com.belrerex.android.tts.hander;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belrerex.android.tts.WGStorageUtils;
import com.belrerex.android.tts.WGTTSSpeakListener;
import com.belrerex.android.tts.listener.WGInitListener;
import com.belrerex.android.util.FileUtil;

import java.io.File;

public class IFlytekTTSHander extends TTSHanderAdapter {

	/**
	 * "local" makes the synthesizer read the offline resource files; other values skip that
	 * parameter.
	 */
	private String engineType = "cloud";
	private String voicer = "xiaoyan";
	private SpeechSynthesizer tts;
	private Boolean isPause = false;
	private Context context;
	
	public IFlytekTTSHander(Context context) {
		super();
		this.context = context;
	}
	@Override
	public void speak(final String text, final WGTTSSpeakListener listener) {
		if (tts != null){
			stop();
			// A reused synthesizer keeps the parameters set when it was created, including the
			// cache path built from that first text.
			tts.startSpeaking(text, listener);
		}else{
			// 如果tts没有初始化，则会新建一个tts
			tts = SpeechSynthesizer.createSynthesizer(context, new WGInitListener(){
				@Override
				public void onInit(int errorCode) {
					// On an error code the synthesizer is dropped so the next speak tries creation
					// again; this text is not spoken.
					if (errorCode != 0) {
						tts.destroy();
						tts = null;
					}else {
						// 根据合成引擎设置相应参数
						tts.setParameter("engine_type", engineType);
						// 设置发音人
						tts.setParameter("voice_name", voicer);
						// 设置合成音频缓存路径
						File ttsCacheFile = new File(StorageUtils.getCacheDirectory(context), "tts");
						FileUtil.obtainDir(ttsCacheFile);
						// The file is named by the text's hash, so the same text always maps to
						// the same cache file.
						File cacheFile = new File(ttsCacheFile, String.valueOf(text.hashCode()));
						tts.setParameter("tts_audio_path", cacheFile.getAbsolutePath());
						if("local".equals(engineType)){
							tts.setParameter("tts_res_path", 
									WGStorageUtils.getTTSResourcePath(context, voicer));
						}
						tts.startSpeaking(text, listener);
					}
				}
			});
		}
	}

	@Override
	public void pause() {
		synchronized (isPause) {
			// Pausing only happens while speaking, so resume after an idle pause does nothing.
			if (tts != null && tts.isSpeaking()){
				tts.pauseSpeaking();
				isPause = true;
			}
		}
	}
	@Override
	public void resume() {
		synchronized (isPause) {
			if (tts != null && isPause){
				tts.resumeSpeaking();
				isPause = false;
			}
		}
	}

	@Override
	public void stop() {
		if (tts != null && tts.isSpeaking()) {
			tts.stopSpeaking();
		}
	}
	@Override
	public void release() {
		if(tts != null){
			synchronized (tts) {
				if (tts.isSpeaking()) {
					tts.stopSpeaking();
				}
				//退出时释放连接
				tts.destroy();
				tts = null;
			}
		}
	}
	@Override
	public void setEngineType(String engineType) {
		// Setting the same type does nothing. Otherwise it is applied now if a synthesizer exists
		// with a different engine_type, stopping speech first; without a synthesizer it is applied
		// in onInit at the next creation.
		if(!this.engineType.equals(engineType)){
			this.engineType = engineType;
			if(tts != null && !this.engineType.equals(tts.getParameter("engine_type"))){
				if (tts.isSpeaking()) {
					tts.stopSpeaking();
				}
				//此处为设置引擎时触发
				//设置前提是tts先存在,才会触发
				//根据合成引擎设置相应参数
				tts.setParameter("engine_type", engineType);
				if("local".equals(engineType)){
					tts.setParameter("tts_res_path", 
							WGStorageUtils.getTTSResourcePath(context, voicer));
				}
			}
		}
	}
}
