/*
 * Stand-in for the Tapsell ad SDK, which cannot be had here: only the classes and members that
 * src/main/java/ir/tapsell/sdk/NativeBannerRepository.java extends and calls. A plain ad network
 * with no native banners: every request fails with "no fill".
 */
package ir.tapsell.sdk;

public class Tapsell {
    public static <T> void requestAd(int count, AdRequest request, AdListener<T> listener) {
        listener.onFailed("no fill");
    }
}
