/*
 * Serializable holder for one hot search keyword string, read and written through a single getter
 * and setter.
 */
package com.belrerex.android.entity;

import java.io.Serializable;

public class HotKeywordEntity implements Serializable{
	private static final long serialVersionUID = 7210233787078799011L;
	private String hotkeyword;

	public String getHotkeyword() {
		return hotkeyword;
	}

	public void setHotkeyword(String hotkeyword) {
		this.hotkeyword = hotkeyword;
	}
	
}
