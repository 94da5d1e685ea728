/* Stand-in for the Tapsell ad SDK classes that NativeBannerRepository builds on (see Tapsell). */
package ir.tapsell.sdk;

public abstract class AdListener<T> {
    public void onSuccess(T suggestion) {
    }

    public void onFailed(String error) {
    }
}
