package com.belrerex.android.core.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belrerex.social.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WGStringRequest extends StringRequest {
	private static final String TAG = "com.belrerex.jianxiao.core.http.WGStringRequest";
	private Map<String, String> param;
	/**
	 * One static map shared by all instances, and getHeaders returns that same object.
	 */
	private static HashMap<String, String> headers;
	
	static{
		headers = new HashMap<String, String>();
		headers.put("Content-Type","applicationhtml");
		headers.put("User-Agent","belrerex_app/1.0"); 
		headers.put("Accept-Charset","UTF-8");
		// No Accept-Encoding here: the platform's connection asks for gzip itself and unpacks the
		// reply only when the header is left to it.
	}
	
	/**
	 * Always a POST. The params map is kept by reference, not copied, and is turned into the body
	 * only when getBody runs.
	 */
	public WGStringRequest(String url, Map<String,String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.param = params;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] bodyParam = null;
		try {
			bodyParam = getParamString().getBytes(getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return bodyParam;
	}
	
	
	public String getParamString() {
		String postParam = (new JSONObject(param)).toString();
		LogUtil.i(TAG, postParam);
		return postParam;
	}
}
