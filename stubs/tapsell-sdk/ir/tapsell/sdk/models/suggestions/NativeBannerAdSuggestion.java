/* Stand-in for the Tapsell ad SDK classes that NativeBannerRepository builds on (see Tapsell). */
package ir.tapsell.sdk.models.suggestions;

public class NativeBannerAdSuggestion {
    private final Creative creative;

    public NativeBannerAdSuggestion(Creative creative) {
        this.creative = creative;
    }

    public Creative getCreative() {
        return creative;
    }

    public static class Creative {
        private final String landscapeStaticImageUrl;
        private final String portraitStaticImageUrl;

        public Creative(String landscapeStaticImageUrl, String portraitStaticImageUrl) {
            this.landscapeStaticImageUrl = landscapeStaticImageUrl;
            this.portraitStaticImageUrl = portraitStaticImageUrl;
        }

        public String getLandscapeStaticImageUrl() {
            return landscapeStaticImageUrl;
        }

        public String getPortraitStaticImageUrl() {
            return portraitStaticImageUrl;
        }
    }
}
