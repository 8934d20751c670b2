package com.belrerex.android.tts;

/**
 * <p>语音合成执行接口</p>
 *<p>
 * 用于定义语音合成执行过程中使用的操作
 *</p>
 */
public interface ITTSHander {
	/**
	 * <p>执行语音合成操作</p>
	 * @param text 需要合成语音的文本
	 * @param listener 语音合成中执行的回调接口
	 */
	public void speak(String text, WGTTSSpeakListener listener);
	/**
	 * <p>语音合成暂停操作</p>
	 */
	public void pause();
	/**
	 * <p>语音合成恢复操作</p>
	 * <p>
	 * 用来恢复暂停的语音合成操作
	 *</p>
	 */
	public void resume();
	/**
	 * <p>语音合成中止操作</p>
	 */
	public void stop();
	/**
	 * <p>语音合成资源释放</p>
	 * <p>
	 * 释放使用的语音合成资源，像client等 
	 *</p>
	 */
	public void release();
	/**
	 * <p>讯飞语音合成设置引擎类型</p>
	 * @param engineType 引擎类型
	 */
	public void setEngineType(String engineType);
}
