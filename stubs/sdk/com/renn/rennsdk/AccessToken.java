// Stand-in for the Renren SDK: the signed-in session's token.
package com.renn.rennsdk;

public class AccessToken {

	public String accessToken;

	public AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
