// Stand-in for the GDT ad SDK's banner size: only what the app calls.
package com.qq.e.ads.banner;

public class ADSize {
	public static final ADSize BANNER = new ADSize(50);

	/** height in dp */
	final int height;

	private ADSize(int height) {
		this.height = height;
	}
}
