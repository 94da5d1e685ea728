/* Stand-in for the Tapsell ad SDK classes that NativeBannerRepository builds on (see Tapsell). */
package ir.tapsell.sdk.models;

public enum AdTypeEnum {
    NATIVE_BANNER
}
