package com.telnetec.ads;

public class AdsResponse {
	public Object body;
	int statusCode;
	private Object payload;

	/** HTTP 200 with a body. */
	public boolean isSuccess() {
		return statusCode == 200 && body instanceof ByteBody && ((ByteBody) body).data.length > 0;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}
}
