// Stand-in for the wrapper SDK's utilities (the SDK is not served by any registry).
package com.buongiorno.wrapper.util;

public class Utils {

    /** Ends the process with the given status. */
    public static void exit(int status) {
        System.exit(status);
    }
}
