/* Stand-in for the Tapsell Plus SDK (see ir.tapsell.plus.TapsellPlus). */
package ir.tapsell.plus.model;

public class TapsellPlusAdModel {
    private final String responseId;

    public TapsellPlusAdModel(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
