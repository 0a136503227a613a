/*
 * Builds the ad server's config and upload endpoint URLs from one fixed host.
 */
package com.telnetec.ads;

public class AdUrls {
	private static final String HOST = "http://ads.backend.example:8081";

	public static String getConfigUrl() {
		return HOST + "/config";
	}

	public static String getUploadUrl() {
		return HOST + "/upload";
	}
}
