/*
 * Fetches native banner ads for one zone through Tapsell.requestAd and turns each returned
 * suggestion into a model before resetting and notifying observers. The request method uses a
 * default request when none is given, marks requestState as requested, and sends success to
 * onSuggestion and failure to onError. Both outcomes then call finishRequest with the same
 * request. The image helpers pick a static image URL in one orientation and fall back to the other
 * when it is null.
 */
package ir.tapsell.sdk;

import android.content.Context;

import ir.tapsell.sdk.models.AdTypeEnum;
import ir.tapsell.sdk.models.SdkPlatformEnum;
import ir.tapsell.sdk.models.suggestions.NativeBannerAdSuggestion;
import ir.tapsell.sdk.models.tapsellModel.TapsellNativeBannerAdModel;

public class NativeBannerRepository extends BaseRepository<TapsellNativeBannerAdModel, NativeBannerAdSuggestion>
        implements BannerRepository {
    public NativeBannerRepository(Context context, String zoneId, CacheSize cacheSize, int count) {
        super(context, zoneId, cacheSize, count);
    }


    @Override
    public void refresh() {
        // Runs reset before notifyObservers, so observers are told only after the state has been
        // reset.
        reset();
        notifyObservers();
    }

    @Override
    public void request(final AdRequest adRequest) {
        Logger.log(false, "RepositoryManager", "request ad ...");
        final AdRequest pendingRequest;
        // A null request is replaced by one built for this zone, typed NATIVE_BANNER on the
        // TAPSELL platform.
        if (adRequest == null) {
            pendingRequest = new AdRequest.Builder()
                    .setZoneId(zoneId)
                    .setAdType(AdTypeEnum.NATIVE_BANNER)
                    .setPlatform(SdkPlatformEnum.TAPSELL)
                    .build();
        } else {
            pendingRequest = adRequest;
        }
        // 0 = idle, 1 = requested
        if (requestState.get() == 0)
            requestState.set(1);
        // The final pendingRequest is captured by both callbacks, so each one finishes exactly the
        // request that was sent.
        Tapsell.requestAd(count, pendingRequest, new AdListener<NativeBannerAdSuggestion>() {
            @Override
            public void onSuccess(NativeBannerAdSuggestion adSuggestion) {
                onSuggestion(adSuggestion);
                finishRequest(pendingRequest);
            }

            @Override
            public void onFailed(String error) {
                onError(error);
                finishRequest(pendingRequest);
            }
        });
    }

    public void onSuggestion(NativeBannerAdSuggestion adSuggestion) {
        Logger.log(false, "successful ad request");
        // The lock is released only when pendingCount is 0 or 1; with 2 pending it stays held.
        if (pendingCount <= 1)
            requestLock.release();
        TapsellNativeBannerAdModel result = new TapsellNativeBannerAdModel();
        result.setAdSuggestion(adSuggestion);
        landscapeImageUrl(result);
        refresh();
    }


    /**
     * A true portrait value picks the portrait-first lookup, false picks landscape-first.
     */
    private String imageUrl(TapsellNativeBannerAdModel item, boolean portrait) {
        if (portrait)
            return portraitImageUrl(item);
        else
            return landscapeImageUrl(item);
    }


    /**
     * Returns the landscape URL, or the portrait URL when landscape is null; the result can still
     * be null if both are missing.
     */
    private String landscapeImageUrl(TapsellNativeBannerAdModel item) {
        String imageUrl = item.getAdSuggestion().getCreative().getLandscapeStaticImageUrl();
        Logger.debug(true, "RepositoryManager", "use landscape image");
        if (imageUrl == null) {
            imageUrl = item.getAdSuggestion().getCreative().getPortraitStaticImageUrl();
            Logger.debug(true, "RepositoryManager", "use portrait image");
        }
        return imageUrl;
    }


    private String portraitImageUrl(TapsellNativeBannerAdModel item) {
        String imageUrl = item.getAdSuggestion().getCreative().getPortraitStaticImageUrl();
        Logger.debug(true, "RepositoryManager", "use portrait image");
        if (imageUrl == null) {
            imageUrl = item.getAdSuggestion().getCreative().getLandscapeStaticImageUrl();
            Logger.debug(true, "RepositoryManager", "use landscape image");
        }
        return imageUrl;
    }


}
