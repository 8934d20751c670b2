package com.belrerex.android.core.http;

import com.belrerex.android.Settings.HttpSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Multipart form POST: one text part per param and, when the entity has bytes, one file part.
 */
public class HttpMultipartRequest {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/** Form name of the file part. */
	private static final String FILE_PART_NAME = "file";

	/**
	 * Returns the response body; the caller reads and closes it. A gzip or deflate body is
	 * decoded, since Accept-Encoding is sent.
	 */
	public InputStream post(String url, MutipartParamEntity entity, Map<String, String> params) throws IOException {
		// A random boundary is very unlikely to appear inside a part's content, where it would end
		// the part early.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HttpSettings.MULTIPART_REQUEST_CONNECT_TIMEOUT);
		conn.setReadTimeout(HttpSettings.MULTIPART_REQUEST_CONNECT_TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// Output on, so the request carries the form as its body.
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", HttpSettings.USER_AGENT);
		conn.setRequestProperty("Accept-Charset", HttpSettings.ACCEPT_CHARSET);
		conn.setRequestProperty("Accept-Encoding", HttpSettings.ACCEPT_ENCODING);
		// The boundary named here must be the one written between the parts below.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// A form field has no null; a null value is left out.
			if (param.getValue() == null) {
				continue;
			}
			StringBuilder sb = new StringBuilder();
			// Every part opens with "--", the boundary and CRLF.
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(LINE_END);
			sb.append("Content-Type: text/plain; charset=").append(HttpSettings.ACCEPT_CHARSET).append(LINE_END);
			// The empty line ends the part's headers; the value follows.
			sb.append(LINE_END);
			sb.append(param.getValue()).append(LINE_END);
			out.write(sb.toString().getBytes(HttpSettings.ACCEPT_CHARSET));
		}
		// No file part when no image was given.
		if (entity.getBytes() != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(FILE_PART_NAME)
					.append("\"; filename=\"").append(FILE_PART_NAME).append(".").append(entity.getFileType()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END);
			sb.append(LINE_END);
			out.write(sb.toString().getBytes(HttpSettings.ACCEPT_CHARSET));
			out.write(entity.getBytes());
			// CRLF before the next delimiter, which is not part of the file's bytes.
			out.write(LINE_END.getBytes(HttpSettings.ACCEPT_CHARSET));
		}
		// The closing delimiter has "--" after the boundary as well, e.g. "--<boundary>--\r\n".
		out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(HttpSettings.ACCEPT_CHARSET));
		out.flush();
		// The body must be complete before getInputStream, which sends the request and reads the
		// status; an error status makes it throw IOException.
		out.close();

		InputStream is = conn.getInputStream();
		String encoding = conn.getContentEncoding();
		if ("gzip".equalsIgnoreCase(encoding)) {
			is = new GZIPInputStream(is);
		} else if ("deflate".equalsIgnoreCase(encoding)) {
			is = new InflaterInputStream(is);
		}
		return is;
	}
}
