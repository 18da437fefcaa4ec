/*
 * Loads the native utilsHelper library when the class is first initialized, then exposes public
 * static wrappers that each return the result of a private native method, plus one public native
 * int method.
 */
package c;

public class dp {

	static{
	  // If this library cannot be loaded, class initialization fails, so none of the methods below
	  // can be called.
	  System.loadLibrary("utilsHelper");

	}
	

	public static byte[] getCommonKeyForKeyExchange() {
		return ckfke();
	}
	
	public static byte[] getCommonKeyForInitializationVector() {
		return ckfiv();
	}
	
	public static byte[] getSharedSecretKey(byte[] publicKey,
			byte[] privateRegistrationKey, byte[] receivedPublicRegistrationKey) {
		return shseke(publicKey, privateRegistrationKey,
				receivedPublicRegistrationKey);
	}

	private static native byte[] ckfke();

	private static native byte[] ckfiv();

	private static native byte[] shseke(byte[] publicKey,
			byte[] privateRegistrationKey, byte[] receivedPublicRegistrationKey);

	public static native int b(Object context,int i);
	
}
