/*
 * Holds an HTTP result that HttpTask fills with a status code and body, plus a payload that
 * callers attach.
 */
package com.telnetec.ads;

import java.net.HttpURLConnection;

public class AdsResponse {
	public Object body;
	int statusCode;
	private Object payload;

	/** HTTP 200 with a body. */
	public boolean isSuccess() {
		// Only exactly 200 counts: a 201, or a 200 with empty data, is not a success.
		return statusCode == HttpURLConnection.HTTP_OK && body instanceof ByteBody && ((ByteBody) body).data.length > 0;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}
}
