package com.belrerex.social;

/**
 * Failure of a social login, share or friend request.
 */
public class SocialException extends Exception {

	private static final long serialVersionUID = 4326537053604824257L;

	/**
	 * Keeps the given text as the message; there is no cause.
	 */
	public SocialException(String message) {
		super(message);
	}

	/**
	 * The message becomes cause.toString(), as Exception(Throwable) sets it, so a null cause
	 * leaves a null message.
	 */
	public SocialException(Throwable cause) {
		super(cause);
	}
}
