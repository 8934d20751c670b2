// Stand-in for the Renren SDK: shares a link with a comment.
package com.renn.rennsdk.param;

public class PutShareUrlParam extends RennParam {

	private String comment;
	private String url;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
