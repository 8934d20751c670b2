// Stand-in for the iFlytek MSC SDK: the error passed to SynthesizerListener.onCompleted when speaking fails.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;
}
