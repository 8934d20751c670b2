// Stand-in for the Renren SDK: answers requests from the local stand-in account instead of the network.
package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.renn.rennsdk.param.PutShareUrlParam;
import com.renn.rennsdk.param.RennParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers on the main thread.
 */
public class RennService {

	/** Avatar sizes, smallest first, one avatar entry each. */
	private static final String[] AVATAR_SIZES = {"TINY", "HEAD", "MAIN", "LARGE"};

	/** Every link shared, so a run can see what was shared. */
	public static final List<PutShareUrlParam> shared = new ArrayList<PutShareUrlParam>();

	private final RennClient client;
	private final Handler handler = new Handler(Looper.getMainLooper());

	RennService(RennClient client) {
		this.client = client;
	}

	/**
	 * @throws RennException when no one is signed in
	 */
	public void sendAsynRequest(RennParam param, final RennExecutor.CallBack callBack) throws RennException {
		if (!client.isLogin()) {
			throw new RennException("not signed in");
		}
		JSONObject response = null;
		String errorCode = null;
		String errorMessage = null;
		try {
			if (param instanceof GetUserParam) {
				if (client.getUid().equals(((GetUserParam) param).getUserId())) {
					response = user();
				} else {
					errorCode = "NOT_FOUND_USER";
					errorMessage = "user not found";
				}
			} else {
				// Any param other than GetUserParam must be a PutShareUrlParam or this cast
				// throws, while the Renren SDK sends many more request types.
				PutShareUrlParam share = (PutShareUrlParam) param;
				response = share(share.getComment(), share.getUrl());
				shared.add(share);
			}
		} catch (JSONException e) {
			errorCode = "INTERNAL_ERROR";
			errorMessage = e.getMessage();
		}
		final RennResponse rennResponse = response == null ? null : new RennResponse(response);
		final String code = errorCode;
		final String message = errorMessage;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (rennResponse != null) {
					callBack.onSuccess(rennResponse);
				} else {
					callBack.onFailed(code, message);
				}
			}
		});
	}

	private JSONObject user() throws JSONException {
		JSONArray avatar = new JSONArray();
		for (String size : AVATAR_SIZES) {
			avatar.put(new JSONObject().put("size", size).put("url", StandInAccount.AVATAR));
		}
		return new JSONObject()
				.put("id", StandInAccount.UID)
				.put("name", StandInAccount.NAME)
				.put("avatar", avatar)
				.put("basicInformation", new JSONObject()
						.put("sex", StandInAccount.SEX)
						.put("birthday", StandInAccount.BIRTHDAY));
	}

	/**
	 * The new share, posted now by the stand-in account.
	 */
	private JSONObject share(String comment, String url) throws JSONException {
		return new JSONObject()
				.put("id", System.currentTimeMillis())
				.put("ownerId", StandInAccount.UID)
				.put("url", url)
				.put("comment", comment);
	}
}
