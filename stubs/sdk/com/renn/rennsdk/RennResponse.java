// Stand-in for the Renren SDK: the answer to a request.
package com.renn.rennsdk;

import org.json.JSONObject;

public class RennResponse {

	private final JSONObject responseObject;

	public RennResponse(JSONObject responseObject) {
		this.responseObject = responseObject;
	}

	public JSONObject getResponseObject() {
		return responseObject;
	}
}
