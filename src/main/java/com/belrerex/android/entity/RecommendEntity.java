package com.belrerex.android.entity;

/**
 * One comment; time is already formatted text and agreeNum is a number kept as a String.
 */
public class RecommendEntity {

	private String id;
	private String name;
	private String headImg;
	private String content;
	private String time;
	/**
	 * Text rather than a number; a change to the count needs parsing and formatting back.
	 */
	private String agreeNum;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getAgreeNum() {
		return agreeNum;
	}

	/**
	 * Only setter, so the count can be changed in place after loading.
	 */
	public void setAgreeNum(String agreeNum) {
		this.agreeNum = agreeNum;
	}

}
