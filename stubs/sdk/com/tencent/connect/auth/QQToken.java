// Stand-in for the QQ open SDK: the session that profile requests are made with.
package com.tencent.connect.auth;

public class QQToken {

	private final String accessToken;

	public QQToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
