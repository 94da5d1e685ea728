/* Stand-in for the Tapsell ad SDK classes that NativeBannerRepository builds on (see Tapsell). */
package ir.tapsell.sdk;

import android.content.Context;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/** A zone's ads of model type T built from suggestions of type S. */
public abstract class BaseRepository<T, S> {
    protected final String zoneId;
    protected final int count;
    /** 0 = idle, 1 = requested. */
    protected final AtomicInteger requestState = new AtomicInteger(0);
    protected int pendingCount;
    protected final Semaphore requestLock = new Semaphore(1);

    protected BaseRepository(Context context, String zoneId, CacheSize cacheSize, int count) {
        this.zoneId = zoneId;
        this.count = count;
    }

    protected void reset() {
        requestState.set(0);
        pendingCount = 0;
    }

    protected void notifyObservers() {
    }

    protected void finishRequest(AdRequest request) {
        if (pendingCount > 0) pendingCount--;
        requestState.set(0);
    }

    protected void onError(String error) {
        Logger.log(false, "RepositoryManager", "ad request failed: " + error);
    }
}
