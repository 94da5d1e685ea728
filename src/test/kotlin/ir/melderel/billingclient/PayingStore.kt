package ir.melderel.billingclient

import ir.melderel.billingclient.util.Purchase
import java.util.UUID

/** Test-only: makes the stand-in store take payment, or go back to refusing it. */
object PayingStore {
    fun pay() {
        IabHelper.store = IabHelper.Store { sku, payload -> Purchase(sku, "token-" + UUID.randomUUID(), payload) }
    }

    fun refuse() {
        IabHelper.store = IabHelper.Store { _, _ -> null }
    }
}
