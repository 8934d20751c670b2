/*
 * Base handler whose setEngineType does nothing unless a subclass overrides it.
 */
package com.belrerex.android.tts.hander;

import com.belrerex.android.tts.ITTSHander;

public abstract class TTSHanderAdapter implements ITTSHander {

	@Override
	public void setEngineType(String engineType) {
		// 默认不执行任何操作
	}
	
}
