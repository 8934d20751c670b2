// Stand-in for the Renren SDK: holds the request result callback.
package com.renn.rennsdk;

public class RennExecutor {

	public interface CallBack {

		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
