// Stand-in for the Renren SDK: asks for a user's profile.
package com.renn.rennsdk.param;

public class GetUserParam extends RennParam {

	private Long userId;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
