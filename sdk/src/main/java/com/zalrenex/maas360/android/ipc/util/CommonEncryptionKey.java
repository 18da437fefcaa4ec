package com.zalrenex.maas360.android.ipc.util;

public class CommonEncryptionKey {
    // Key bytes are supplied by the native ipcencryptionHelper library
    public static native byte[] getEncryptionKey();
	
	static {
		// Loaded once at class init; a missing library makes initialization fail.
		System.loadLibrary("ipcencryptionHelper");
	}
}
