package com.belrerex.android.entity;

/**
 * One recommended app or game; orderId is the paging cursor.
 */
public class AppEntity {

	private String title;
	private String summary;
	private String imgUrl;
	/**
	 * Download URL of the APK, may be null.
	 */
	private String appUrl;
	/**
	 * Sent back as the orderId of the next page request; 0 asks for the first page.
	 */
	private long orderId;

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public long getOrderId() {
		return orderId;
	}

}
