package b;

public class ce {
    static {
        // Runs once at class initialization; a missing library fails here with
        // UnsatisfiedLinkError.
        System.loadLibrary("ipcHelper"); //libipcHelper.so
    }

    // Implemented natively in libipcHelper
    public native static byte[] a();
    
}
