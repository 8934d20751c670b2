/*
 * A Volley string POST whose body is the JSON text of its parameter map rather than form encoding.
 * It is sent with one fixed header set that all instances share. Replies marked gzip or deflate
 * are unpacked into a new NetworkResponse before the base class decodes the string.
 */
package com.belrerex.android.core.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belrerex.android.Settings.HttpSettings;
import com.belrerex.social.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class WGStringRequest extends StringRequest {
	private static final String TAG = "com.belrerex.jianxiao.core.http.WGStringRequest";
	private Map<String, String> param;
	/**
	 * Static and returned as-is by getHeaders, so any change to it reaches every request of this
	 * class.
	 */
	private static HashMap<String, String> headers;
	
	static{
		headers = new HashMap<String, String>();
		headers.put("Content-Type","applicationhtml");
		headers.put("User-Agent",HttpSettings.USER_AGENT); 
		headers.put("Accept-Charset",HttpSettings.ACCEPT_CHARSET);
		headers.put("Accept-Encoding",HttpSettings.ACCEPT_ENCODING);
	}
	
	public WGStringRequest(String url, Map<String,String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.param = params;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}
	
	/**
	 * Asking for gzip or deflate by hand turns off the connection's own unpacking, so a compressed
	 * reply is unpacked here before it is read as a string.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String encoding = response.headers.get("Content-Encoding");
		if ("gzip".equalsIgnoreCase(encoding) || "deflate".equalsIgnoreCase(encoding)) {
			try {
				InputStream in = "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(new ByteArrayInputStream(response.data))
						: new InflaterInputStream(new ByteArrayInputStream(response.data));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads 4096-byte chunks until end of stream; the output buffer grows to the full
				// unpacked size.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				// Status, headers and the notModified flag are carried over, so the base class
				// still picks the charset from the original headers.
				response = new NetworkResponse(response.statusCode, out.toByteArray(), response.headers, response.notModified);
			} catch (IOException e) {
				// A corrupt compressed body becomes a ParseError result for the error listener
				// rather than an exception.
				return Response.error(new ParseError(e));
			}
		}
		return super.parseNetworkResponse(response);
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] bodyParam = null;
		try {
			// If the encoding name is unsupported, the stack trace is printed and null is returned
			// as the body.
			bodyParam = getParamString().getBytes(getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return bodyParam;
	}
	
	
	public String getParamString() {
		// Every call logs the whole body text.
		String postParam = (new JSONObject(param)).toString();
		LogUtil.i(TAG, postParam);
		return postParam;
	}
}
