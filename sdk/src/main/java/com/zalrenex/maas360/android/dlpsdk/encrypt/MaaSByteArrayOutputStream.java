/*
 * Exposes ByteArrayOutputStream's internal array, valid only up to size(), and drops leading bytes
 * in place.
 */
package com.zalrenex.maas360.android.dlpsdk.encrypt;

import java.io.ByteArrayOutputStream;

public class MaaSByteArrayOutputStream extends ByteArrayOutputStream {
	public synchronized byte[] getUnderlyingBuffer() {
		return buf;
	}

	public synchronized void truncate(int start) {
		if (start == 0) {
			return;
		}
		
		// With count 40 and start 32, eight bytes shift to the front.
		for (int i = start; i < count; i++) {
			buf[i - start] = buf[i];
		}
		
		count -= start;
	}
}
