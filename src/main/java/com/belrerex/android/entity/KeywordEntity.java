package com.belrerex.android.entity;

/**
 * A keyword the user wants to see.
 */
public class KeywordEntity {

	private String name;
	/**
	 * Null for a keyword typed by the user.
	 */
	private String type;

	/**
	 * Leaves both name and type null.
	 */
	public KeywordEntity() {
		super();
	}

	/**
	 * A keyword typed by the user; its type stays null.
	 */
	public KeywordEntity(String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

}
