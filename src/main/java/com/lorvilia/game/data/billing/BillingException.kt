package com.lorvilia.game.data.billing

/** A store billing call failed. */
open class BillingException(message: String) : Exception(message)

/** The player backed out of the purchase. */
class BillingCancelledException : BillingException("purchase cancelled")

/** The payment is not confirmed yet. */
class BillingPendingException : BillingException("payment pending")

/** The store cannot charge a server-set price. */
class DynamicPriceUnsupportedException : BillingException("dynamic price not supported")
