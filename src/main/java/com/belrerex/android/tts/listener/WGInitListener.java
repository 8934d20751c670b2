package com.belrerex.android.tts.listener;

import android.speech.tts.TextToSpeech;

import com.iflytek.cloud.InitListener;

/**
 * 初始化监听器。
 */
public abstract class WGInitListener implements InitListener, TextToSpeech.OnInitListener {

}
