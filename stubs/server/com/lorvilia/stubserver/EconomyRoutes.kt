/* Stand-in game server (see GameServer): wallet, boosters, shop and payments, rewarded ads, referrals. */
package com.lorvilia.stubserver

import com.lorvilia.game.data.model.BoosterInventory
import com.lorvilia.game.data.model.IabQuoteResult
import com.lorvilia.game.data.model.OkResponse
import com.lorvilia.game.data.model.ProductGrant
import com.lorvilia.game.data.model.ReferralInfo
import com.lorvilia.game.data.model.ReferralInvite
import com.lorvilia.game.data.model.ReferralMilestone
import com.lorvilia.game.data.model.RewardedAdResult
import com.lorvilia.game.data.model.RewardedAdStartResult
import com.lorvilia.game.data.model.VerifyIabResult
import com.lorvilia.game.data.model.WalletBalances
import java.time.temporal.ChronoUnit

private class Quote(val id: String, val playerId: String, val sku: String, val grant: ProductGrant, val expiresAt: java.time.Instant)

fun economyRoutes() = Routes().apply {
    val quotes = mutableMapOf<String, Quote>()
    val adStarts = mutableMapOf<String, String>()
    val adsClaimed = mutableSetOf<String>()

    get("v1/wallet/balance") { c -> WalletBalances(c.player.coins, c.player.gems) }
    get("v1/wallet/history") { c ->
        val take = c.query["take"]?.toIntOrNull() ?: 50
        c.player.ledger.filter { c.query["currency"] == null || it.currency == c.query["currency"] }.asReversed().take(take)
    }

    get("v1/boosters/catalog") { seed.boosters }
    get("v1/boosters/inventory") { c ->
        c.player.boosters.filter { it.value > 0 }.map { BoosterInventory("${c.player.id}:${it.key}", c.player.id, it.key, it.value) }
    }
    post("v1/boosters/buy") { c ->
        val p = c.player
        val def = seed.boosters.firstOrNull { it.type == c.str("type") } ?: throw ApiError(404, "این فرصت در فروشگاه نیست")
        val qty = (c.int("qty") ?: 1).takeIf { it in 1..50 } ?: throw ApiError(400, "تعداد نامعتبر است")
        if (def.priceCoins > 0) charge(p, "COIN", def.priceCoins * qty, "BOOSTER", "BOOSTER", def.type)
        else charge(p, "GEM", def.priceGems * qty, "BOOSTER", "BOOSTER", def.type)
        p.boosters.merge(def.type, qty, Int::plus)
        BoosterInventory("${p.id}:${def.type}", p.id, def.type, p.boosters[def.type]!!)
    }

    get("v1/shop/products") { c ->
        val provider = c.query["provider"]
        seed.products.filter { it.isActive && (provider == null || it.providers.isEmpty() || provider in it.providers) }
            .sortedBy { it.order }
            .map { it.copy(soldOut = it.oncePerUser && it.sku in c.player.purchasedSkus) }
    }
    post("v1/payments/iab/quote") { c ->
        val product = seed.products.firstOrNull { it.sku == c.str("sku") } ?: throw ApiError(404, "محصول پیدا نشد")
        val spec = product.custom ?: throw ApiError(400, "این محصول مقدار دلخواه ندارد")
        val qty = c.int("quantity") ?: 0
        if (qty < spec.minQty || qty > spec.maxQty || qty % spec.step != 0) throw ApiError(400, "مقدار باید بین ${spec.minQty} و ${spec.maxQty} و مضرب ${spec.step} باشد")
        val grant = if (spec.currency == "GEM") ProductGrant(gems = qty) else ProductGrant(coins = qty)
        val quote = Quote(newId("qt"), c.player.id, product.sku, grant, now().plus(15, ChronoUnit.MINUTES))
        quotes[quote.id] = quote
        IabQuoteResult(quote.id, product.sku, qty, qty / spec.step * spec.stepPriceIRR, grant, newId("dpt"), quote.expiresAt.toString())
    }
    post("v1/payments/iab/verify") { c ->
        val p = c.player
        val token = c.required("purchaseToken")
        val product = seed.products.firstOrNull { it.sku == c.str("sku") } ?: throw ApiError(404, "محصول پیدا نشد")
        // The store is trusted with the token; a token already redeemed grants nothing again.
        if (!seenPurchaseTokens.add(token)) return@post VerifyIabResult(granted = false, alreadyGranted = true)
        val quote = c.str("quoteId")?.let { quotes[it] }?.takeIf { it.playerId == p.id && it.sku == product.sku }
        val grant = quote?.grant ?: product.grant
        grant(p, coins = grant.coins, gems = grant.gems, source = "IAB", refType = "PURCHASE", refId = token)
        grant.boosters?.forEach { (type, n) -> p.boosters.merge(type, n, Int::plus) }
        p.purchasedSkus += product.sku
        VerifyIabResult(granted = true, purchaseId = newId("pur"))
    }

    post("v1/payments/rewarded-ad/start") { c ->
        val id = c.required("transactionId")
        adStarts[id] = c.player.id
        RewardedAdStartResult(ok = true, minWatchSec = 0)
    }
    post("v1/payments/rewarded-ad") { c ->
        val p = c.player
        val id = c.required("transactionId")
        if (adStarts[id] != p.id || !adsClaimed.add(id)) return@post RewardedAdResult(granted = false)
        if (counter(p, "ADS", daily = true) >= eco.adsPerDay) throw ApiError(429, "سهم تبلیغ امروزت تمام شده است")
        count(p, "ADS")
        val r = eco.adReward
        grant(p, coins = r.coins, gems = r.gems, xp = r.xp, source = "REWARDED_AD", refType = "AD", refId = id)
        RewardedAdResult(granted = true, purchaseId = newId("ad"), reward = r)
    }

    get("v1/referral/me") { c ->
        val p = c.player
        ReferralInfo(p.referralCode, p.invitees.size, p.invitees.toList(),
            seed.referralMilestones.map { ReferralMilestone(it.count, it.gems, p.invitees.size >= it.count) },
            eco.referralCoins, if (c.query["store"] == "MELDEREL") seed.appVersion.urls?.melderel else seed.appVersion.urls?.bazaar)
    }
    post("v1/referral/apply") { c ->
        val p = c.player
        val code = c.str("code")?.trim()?.uppercase().orEmpty()
        if (code.isEmpty()) throw ApiError(400, "کد معرف را وارد کن")
        val inviter = players.values.firstOrNull { it.referralCode == code } ?: throw ApiError(404, "کد معرف پیدا نشد")
        if (inviter === p) throw ApiError(400, "کد خودت را نمی‌توانی وارد کنی")
        if (p.referredBy != null) throw ApiError(400, "قبلاً کد معرف وارد کرده‌ای")
        p.referredBy = inviter.id
        inviter.invitees += ReferralInvite(p.displayName, now().toString())
        grant(inviter, coins = eco.referralCoins, source = "REFERRAL", refType = "USER", refId = p.id)
        seed.referralMilestones.firstOrNull { it.count == inviter.invitees.size }?.let { grant(inviter, gems = it.gems, source = "REFERRAL_MILESTONE") }
        notify(inviter, "REFERRAL", "دوستت آمد", "${p.displayName ?: "یک دوست"} با کد تو وارد شد")
        OkResponse()
    }
}
