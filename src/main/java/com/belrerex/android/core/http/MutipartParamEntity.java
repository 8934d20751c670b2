package com.belrerex.android.core.http;

/**
 * The file part of a multipart request: its bytes and its type, used as the file extension.
 */
public class MutipartParamEntity {

	/**
	 * Null means the request carries no file part.
	 */
	private byte[] bytes;
	/**
	 * Written after "file." in the part's filename.
	 */
	private String fileType;

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
