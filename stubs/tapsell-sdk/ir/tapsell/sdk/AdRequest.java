/* Stand-in for the Tapsell ad SDK classes that NativeBannerRepository builds on (see Tapsell). */
package ir.tapsell.sdk;

import ir.tapsell.sdk.models.AdTypeEnum;
import ir.tapsell.sdk.models.SdkPlatformEnum;

public class AdRequest {
    final String zoneId;
    final AdTypeEnum adType;
    final SdkPlatformEnum platform;

    AdRequest(String zoneId, AdTypeEnum adType, SdkPlatformEnum platform) {
        this.zoneId = zoneId;
        this.adType = adType;
        this.platform = platform;
    }

    public static class Builder {
        private String zoneId;
        private AdTypeEnum adType;
        private SdkPlatformEnum platform;

        public Builder setZoneId(String zoneId) {
            this.zoneId = zoneId;
            return this;
        }

        public Builder setAdType(AdTypeEnum adType) {
            this.adType = adType;
            return this;
        }

        public Builder setPlatform(SdkPlatformEnum platform) {
            this.platform = platform;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(zoneId, adType, platform);
        }
    }
}
