/*
 * Loads the native utilsHelper library and exposes one native byte-array method.
 */
package c;

public class eh {
	
	
	static{
		  System.loadLibrary("utilsHelper");

		}
	
	
	 public static native byte[] a();
}
