/*
 * Sends form POSTs over HttpURLConnection. postRequest url-encodes the pairs into a name=value&...
 * body and hands it to the static post. post writes the body as UTF-8, requires HTTP 200 and reads
 * the whole reply into memory. postRequest then wraps those bytes in a stream.
 */
package com.brarimex.nbgy.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Form POST (UTF-8, url-encoded); the whole reply is returned as a stream.
 */
public class HttpUtils {

	public InputStream postRequest(String url, List<NameValuePair> pairs) throws IOException {
		StringBuilder body = new StringBuilder();
		// Null pairs send an empty body, and a null value is sent as an empty one. For example,
		// name "a b" with value "x&y" becomes a+b=x%26y.
		if (pairs != null) {
			for (NameValuePair pair : pairs) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return new ByteArrayInputStream(post(url, body.toString(), "application/x-www-form-urlencoded; charset=UTF-8"));
	}

	public static byte[] post(String url, String body, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any other status throws an IOException naming the code and the URL, so an error
			// page's body is never returned.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				data.write(buf, 0, n);
			in.close();
			return data.toByteArray();
		} finally {
			// Disconnects both on success and on every exception.
			conn.disconnect();
		}
	}
}
