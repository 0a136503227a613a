/*
 * Raw response bytes, starting empty; getText decodes them as UTF-8.
 */
package com.telnetec.ads;

import java.nio.charset.StandardCharsets;

public class ByteBody {
	byte[] data = new byte[0];

	public String getText() {
		return new String(data, StandardCharsets.UTF_8);
	}
}
