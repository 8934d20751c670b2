// Stand-in for the Sina Weibo SDK: the error passed to its listeners.
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
