/*
 * Stand-in for the Melderel in-app billing client (IabHelper), which cannot be had here.
 * A plain store with no payment behind it: setup succeeds, a purchase flow always ends as
 * "user cancelled", and the inventory holds only purchases that were paid, which this store
 * never takes. Only the members the app calls.
 */
package ir.melderel.billingclient;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ir.melderel.billingclient.util.IabResult;
import ir.melderel.billingclient.util.Inventory;
import ir.melderel.billingclient.util.Purchase;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /** The store app's answer to a purchase flow: the purchase paid, or null when not paid. */
    interface Store {
        Purchase pay(String sku, String developerPayload);
    }

    /** This stand-in's store takes no payment. */
    static Store store = (sku, developerPayload) -> null;

    /** Paid purchases not consumed yet, shared by every helper as the store app would hold them. */
    private static final List<Purchase> owned = new ArrayList<>();

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = store.pay(sku, extraData);
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
            return;
        }
        synchronized (owned) {
            owned.add(purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean removed;
        synchronized (owned) {
            removed = owned.remove(purchase);
        }
        listener.onConsumeFinished(purchase, removed
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory(purchases));
    }
}
