package com.belrerex.android.entity;

/**
 * Paging info of a response; pages are numbered from 1.
 */
public class PageEntity {

	/**
	 * Both values stay 0 when the response carries no paging info.
	 */
	private int currentPage;
	private int countPage;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getCountPage() {
		return countPage;
	}

}
