/* Stand-in for the Tapsell Plus SDK (see TapsellPlus). */
package ir.tapsell.plus;

import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

public abstract class AdShowListener {
    public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void onRewarded(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
    }
}
