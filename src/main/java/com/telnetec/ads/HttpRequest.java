/*
 * Plain request description: a URL, a method defaulting to GET and an optional body.
 */
package com.telnetec.ads;

public class HttpRequest {
	public String url;
	public String method = "GET";
	public byte[] body;
}
