/*
 * Runs one HTTP exchange per execute on a new thread, writes the status and bytes into the
 * AdsResponse, then posts onResponse to the main looper. Subclasses override onResponse to read
 * the result, which runs only after send has finished filling the response.
 */
package com.telnetec.ads;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the request on a new thread, fills the response's status and ByteBody, and calls
 * onResponse on the main thread. A failed connection leaves status 0.
 */
public class HttpTask {

	public void execute(final HttpRequest request, final AdsResponse response) {
		// Created on the calling thread but bound to the main looper, so execute may be called
		// from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				send(request, response);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResponse(response);
					}
				});
			}
		}.start();
	}

	private static void send(HttpRequest request, AdsResponse response) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(request.method);
			if (request.body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(request.body);
				out.close();
			}
			response.statusCode = conn.getResponseCode();
			// Codes of 400 and up are read from the error stream, which may be null; the loop
			// treats null as no bytes.
			InputStream in = response.statusCode < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			// Only a ByteBody the caller set beforehand is filled; with any other body the bytes
			// are dropped.
			if (response.body instanceof ByteBody) {
				((ByteBody) response.body).data = bytes.toByteArray();
			}
		} catch (Exception e) {
			// Any failure, including a 15 s connect or read timeout, sets the code to 0, so
			// isSuccess is false.
			response.statusCode = 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void onResponse(AdsResponse response) {
	}
}
