package com.belrerex.android.tts;

import android.content.Context;
import android.os.Build;

import com.belrerex.android.tts.hander.IFlytekTTSHander;
import com.belrerex.android.tts.hander.InsideTTSHander;
import com.belrerex.android.tts.hander.TTSHanderAdapter;

/**
 * One instance per process. The engine choice takes effect only when the handler is built.
 */
public class WGTTSService {
	/**
	 * <p>内置引擎</p>
	 */
	public static final String ENGINE_TYPE_INSIDE = "default";
	/**
	 * <p>讯飞引擎</p>
	 */
	public static final String ENGINE_TYPE_IFLYTEK = "iflytek";
	
	private String engineType = ENGINE_TYPE_IFLYTEK;
	private Context context;
	private TTSHanderAdapter hander;
	private static WGTTSService service;
	
	/**
	 * <p>获取service实例</p>
	 * @param context 上下text
	 * @return  service实例
	 */
	public static synchronized WGTTSService getInstance(Context context) {
		if (service == null) {
			// The context from the first call is kept for the life of the process, and later
			// contexts are ignored.
			service = new WGTTSService(context);
		}
		return service;
	}
	
	/**
	 * <p>检测内置TTS是否可用</p>
	 * @param context 上下text
	 * @return  true可用, false不可用
	 */
	public static boolean checkInsideTTSAvailable(Context context) {
		// The inside engine needs API 14 and the Samsung engine package to be present.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && InsideTTSHander.isSupportChinese(context);
	}
	/**
	 * <p>检测讯飞离线TTS是否可用</p>
	 * @param context 上下text
	 * @return true可用, false不可用
	 */
	public static boolean checkIflytekLocalEngineAvailable(Context context) {
		// Both the common file and the default "xiaoyan" voicer file must exist on storage.
		return WGStorageUtils.getIflytekCommonResource() != null && WGStorageUtils.getIflytekCommonResource().exists()
				&& WGStorageUtils.getIflytekVoicerResource(null) != null && WGStorageUtils.getIflytekVoicerResource(null).exists();
	}
	private WGTTSService(Context context) {
		super();
		this.context = context;
	}
	/**
	 * <p>获取执行语音合成操作的hander接口</p>
	 * @return  语音合成的hander接口
	 */
	private synchronized TTSHanderAdapter getHander(){
		if(hander == null){
			// The inside engine is used only when it is both requested and available. Everything
			// else falls back to iFlytek.
			if(checkInsideTTSAvailable(context) && ENGINE_TYPE_INSIDE.equals(engineType)) {
				hander = new InsideTTSHander(context);
			}else {
				hander = new IFlytekTTSHander(context);
			}
		}
		return hander;
	}
	/**
	 * <p>语音合成操作</p>
	 * <p>
	 * 用于对文本进行语音合成，并且输出speaker声音
	 *</p>
	 * @param text 需要合成语音的文本
	 * @param listener 语音合成过程中的回调接口
	 */
	public synchronized void speak(String text, WGTTSSpeakListener listener) {
		getHander().speak(text, listener);
	}
	/**
	 * <p>语音合成中断操作</p>
	 * <p>
	 * 用于在语音合成中进行操作中断，暂停语音合成（讯飞语音有效）
	 * </p>
	 */
	public synchronized void pause() {
		// Forwarded only while the configured type is iflytek, because the inside handler does
		// nothing on pause or resume.
		synchronized (engineType) {
			if(ENGINE_TYPE_IFLYTEK.equals(engineType)){
				getHander().pause();
			}
		}
	}
	/**
	 * <p>语音合成恢复操作</p>
	 * <p>
	 * 用于在语音合成中断后进行恢复操作，恢复语音合成（讯飞语音有效）
	 * </p>
	 */
	public synchronized void resume() {
		synchronized (engineType) {
			if(ENGINE_TYPE_IFLYTEK.equals(engineType)){
				getHander().resume();
			}
		}
	}
	/**
	 * <p>语音合成中止操作</p>
	 * <p>
	 * 用于在语音合成中进行操作中止，中止语音合成
	 *</p>
	 */
	public synchronized void stop() {
		getHander().stop();
	}
	/**
	 * <p>语音合成资源释放</p>
	 * <p>
	 * 释放使用的语音合成资源，像client等
	 * </p>
	 */
	public synchronized void release() {
		if(hander != null) {
			synchronized (hander) {
				// The handler is non-null here, so this returns it instead of building a new one.
				getHander().release();
				hander = null;
			}
		}
	}
	/**
	 * <p>release之后，自动创建一个新的hander</p>
	 */
	public synchronized void resetEngine() {
		release();
		// The new handler is built from the current engineType, so call this after setEngineType
		// to switch engines.
		getHander();
	}
	/**
	 * <p>获取合成引擎类型</p>
	 * @return 合成引擎类型
	 */
	public String getEngineType() {
		return engineType;
	}
	/**
	 * <p>设置合成引擎类型</p>
	 * <p>
	 *  设置引擎类型，如:内置引擎或者讯飞引擎，在语音合成创建触发
	 *</p>
	 * @param engineType 需设置引擎类型
	 */
	public void setEngineType(String engineType) {
		this.engineType = engineType;
	}
	/**
	 * <p>设置讯飞合成引擎类型</p>
	 * <p>
	 * 在讯飞引擎中使用，区分本地引擎类型和网络引擎类型
	 *</p>
	 * @param iflyEngineType 需设置的讯飞引擎类型
	 */
	public void setIflytekEngineType(String iflyEngineType){
		// This creates a handler if none exists. Only the iFlytek handler acts on the value.
		getHander().setEngineType(iflyEngineType);
	}
}
