/* Stand-in for the Tapsell ad SDK classes that NativeBannerRepository builds on (see Tapsell). */
package ir.tapsell.sdk.models.tapsellModel;

import ir.tapsell.sdk.models.suggestions.NativeBannerAdSuggestion;

public class TapsellNativeBannerAdModel {
    private NativeBannerAdSuggestion adSuggestion;

    public NativeBannerAdSuggestion getAdSuggestion() {
        return adSuggestion;
    }

    public void setAdSuggestion(NativeBannerAdSuggestion adSuggestion) {
        this.adSuggestion = adSuggestion;
    }
}
