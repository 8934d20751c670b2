package com.belrerex.social.util;

import com.belrerex.social.ShareMedia;

public class ShareMediaUtil {

	/**
	 * The media whose getName() equals name; null for "" or an unknown name.
	 */
	public static ShareMedia getShareMediaByName(String name) {
		for (ShareMedia media : ShareMedia.values()) {
			// media.getName() is the receiver, so a null name gives null instead of throwing.
			if (media.getName().equals(name)) {
				return media;
			}
		}
		return null;
	}
}
