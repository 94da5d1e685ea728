/* Stand-in for the Tapsell ad SDK classes that NativeBannerRepository builds on (see Tapsell). */
package ir.tapsell.sdk;

import android.util.Log;

public class Logger {
    public static void log(boolean important, String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(boolean important, String message) {
        log(important, "Tapsell", message);
    }

    public static void debug(boolean important, String tag, String message) {
        Log.d(tag, message);
    }
}
