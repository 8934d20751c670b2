/*
 * Holds the parts of a server response: an error code, a message, an untyped payload, paging info
 * and an isClear flag that starts at 0.
 */
package com.belrerex.android.entity;

public class RemoteEntity {

	/**
	 * Value of isClear that sets the flag; the default 0 differs from it, so a response is
	 * unflagged unless setIsClear(1) is called.
	 */
	public static final int CLEAR_DATA_TAG = 1;
	/**
	 * Error code string compared against as the success value by code that reads errorCode.
	 */
	public static final String SUCCESS_CODE = "0";
	/**
	 * Equal to the name of the serverJson field, so it can serve as that field's key.
	 */
	public static final String DATA_KEY = "serverJson";
	private String errorCode;
	private String msg;
	private Object serverJson;
	private Integer isClear = 0;
	private PageEntity pageInfo;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getServerJson() {
		return serverJson;
	}

	public void setServerJson(Object serverJson) {
		this.serverJson = serverJson;
	}

	public PageEntity getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageEntity pageInfo) {
		this.pageInfo = pageInfo;
	}

	public Integer getIsClear() {
		return isClear;
	}

	public void setIsClear(Integer isClear) {
		this.isClear = isClear;
	}

}
