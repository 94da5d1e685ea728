/* Stand-in for the Tapsell Plus SDK (see ir.tapsell.plus.TapsellPlus). */
package ir.tapsell.plus.model;

public class TapsellPlusErrorModel {
    private final String errorMessage;

    public TapsellPlusErrorModel(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
