/*
 * Renders the shop and routes purchase actions to ShopViewModel. ShopScreen collects the view
 * model's state, asks it once to load products and restore purchases, and shows each pending
 * message as a snackbar. Depending on that state it shows a loader, an error box with retry, or a
 * list that starts with a rewarded-ad card and then has one card per product. Products that yield
 * a CustomPackSpec get a quantity picker, and the chosen amount goes to the buy call; every other
 * product gets a fixed-price card. Colours, gradients, art and badge text all come from helpers
 * keyed on the product's type string, so both card kinds look the same for a given type.
 */
package com.lorvilia.game.ui.shop

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorvilia.game.data.model.CustomPackSpec
import com.lorvilia.game.data.model.Product
import com.lorvilia.game.ui.components.ArtIcon
import com.lorvilia.game.ui.components.CoinChip
import com.lorvilia.game.ui.components.ErrorBox
import com.lorvilia.game.ui.components.GemChip
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.GradientBanner
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.Pill
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.theme.GameArt
import com.lorvilia.game.ui.theme.brandGradient
import com.lorvilia.game.ui.theme.coinGold
import com.lorvilia.game.ui.theme.coinGradient
import com.lorvilia.game.ui.theme.gemCyan
import com.lorvilia.game.ui.theme.gemGradient
import com.lorvilia.game.ui.theme.streakGradient
import com.lorvilia.game.ui.theme.streakOrange
import com.lorvilia.game.ui.theme.tonalBrush
import com.lorvilia.game.ui.theme.xpGradient
import com.lorvilia.game.ui.theme.xpViolet
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits
import java.util.Locale
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

@Composable
fun ShopScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The view model comes from ShopViewModel.factory and is scoped to the current
    // ViewModelStoreOwner, so recompositions reuse the same instance and keep its state.
    val viewModel: ShopViewModel = viewModel(factory = ShopViewModel.Factory)
    val shopState = viewModel.state.collectAsState()
    val state by shopState
    // The safe cast gives null when the host is not a ComponentActivity; the ad card is then
    // disabled and its callback does nothing, because watchAd needs a non-null activity.
    val activity = LocalActivity.current as? ComponentActivity
    val snackbarHost = remember { SnackbarHostState() }

    // Keyed on Unit, this runs once when the screen enters composition and never on recomposition.
    // It calls loadProducts before restorePurchases, one after the other in this coroutine.
    LaunchedEffect(Unit) {
        viewModel.loadProducts()
        viewModel.restorePurchases()
    }
    // showSnackbar suspends until the snackbar is dismissed or times out, so consumeMessage runs
    // only after the message has been shown. If state.message changes first, Compose cancels this
    // effect and restarts it with the new value.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHost.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = { GameTopBar("فروشگاه", onBack = onBack, actions = { Icon(Icons.Filled.Storefront, contentDescription = null) }) },
        snackbarHost = { SnackbarHost(snackbarHost) },
        containerColor = Color.Transparent,
    ) { inner ->
        when {
            // The loader and the error box replace the list only while there are no products. A
            // reload or a failure after products have arrived leaves the current list on screen.
            state.loading && state.products.isEmpty() -> LoadingBox(Modifier.padding(inner))
            // The elvis fallback is needed because state is a delegated property, so the compiler
            // cannot smart-cast state.error to non-null inside this branch.
            state.error != null && state.products.isEmpty() -> ErrorBox(
                state.error ?: "خطا در بارگذاری فروشگاه",
                Modifier.padding(inner),
                onRetry = viewModel::loadProducts,
            )
            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The ad card is always the first item, even when the product list is empty.
                item {
                    RewardedAdCard(
                        loading = state.adLoading,
                        enabled = activity != null,
                        onWatch = { activity?.let { viewModel.watchAd(it) } },
                    )
                }
                if (state.products.isEmpty()) {
                    item { Text("فروشگاه خالی است") }
                } else {
                    // Keys must be unique, because LazyColumn rejects duplicate keys, so product
                    // ids must not repeat. The keys also keep each custom card's remembered
                    // quantity attached to its product when the list reorders.
                    items(
                        state.products.size,
                        key = ItemKeyLookup({ p: Product -> p.id }, state.products),
                        contentType = ItemTypeLookup(DefaultItemContentType, state.products),
                    ) { index -> ShopItemContent(state.products, viewModel, activity, shopState)(this, index) }
                }
            }
        }
    }
}

@Composable
private fun RewardedAdCard(loading: Boolean, enabled: Boolean, onWatch: () -> Unit) {
    // Styled with the streak gradient. The loading and enabled flags pass straight to the button,
    // so the card has no state of its own.
    GradientBanner(gradient = streakGradient) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(58.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White.copy(alpha = 0.22f)),
                    contentAlignment = Alignment.Center,
                ) {
                    ArtIcon(GameArt.shopChest, size = 48.dp)
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        "تماشای تبلیغ — ۵۰ انرژی",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "با دیدن کامل یک تبلیغ کوتاه ۵۰ انرژی رایگان بگیرید",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White.copy(alpha = 0.85f),
                    )
                }
            }
            Spacer(Modifier.height(14.dp))
            PrimaryButton(
                text = "تماشای تبلیغ",
                onClick = onWatch,
                loading = loading,
                enabled = enabled,
                icon = Icons.Filled.PlayCircle,
            )
        }
    }
}

@Composable
internal fun ProductCard(
    product: Product,
    busy: Boolean,
    storeName: String,
    enabled: Boolean,
    onBuy: () -> Unit,
) {
    // The accent colour and the top-strip brush both come from the product type, so a card and its
    // TypeBadge always use the same colour family.
    val accent = typeColor(product.type)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .background(typeBrush(product.type)),
            )
            Column(Modifier.padding(16.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(tonalBrush(accent)),
                        contentAlignment = Alignment.Center,
                    ) {
                        ArtIcon(typeArt(product.type), size = 52.dp, contentDescription = product.title)
                    }
                    Spacer(Modifier.width(12.dp))
                    Text(
                        product.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(8.dp))
                    TypeBadge(product.type)
                }

                // The description block appears only for a non-null, non-blank description;
                // whitespace-only text is hidden just like null.
                product.description?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        it,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(tonalBrush(accent))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(Icons.Filled.Sell, null, modifier = Modifier.size(18.dp), tint = accent)
                    // priceLabel shows a coin amount when there is no rial price, and otherwise
                    // converts rials to toman.
                    Text(
                        priceLabel(product),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.ExtraBold,
                        color = accent,
                    )
                }

                val grant = product.grant
                // The grant row appears only when at least one reward is positive. Each chip
                // inside is checked on its own, so a grant of 0 coins and 3 VIP days shows only
                // the VIP pill.
                val hasGrant = grant.coins > 0 || grant.gems > 0 || grant.vipDays > 0
                if (hasGrant) {
                    Spacer(Modifier.height(12.dp))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        if (grant.coins > 0) CoinChip(grant.coins)
                        if (grant.gems > 0) GemChip(grant.gems)
                        if (grant.vipDays > 0) Pill("${toPersianDigits(grant.vipDays)} روز VIP", coinGold)
                    }
                }

                Spacer(Modifier.height(16.dp))
                // Only the label depends on soldOut; whether the button can be pressed depends on
                // the enabled flag alone.
                PrimaryButton(
                    text = if (product.soldOut) "قبلاً خریده‌ای" else "خرید از $storeName",
                    onClick = onBuy,
                    loading = busy,
                    enabled = enabled,
                    icon = Icons.Filled.ShoppingCart,
                )
            }
        }
    }
}

/**
 * بسته دلخواه: کاربر مقدار را با گام‌های spec.step انتخاب می‌کند و قیمت
 * از روی تعداد گام‌ها حساب می‌شود.
 */
@Composable
internal fun CustomPackCard(
    product: Product,
    spec: CustomPackSpec,
    busy: Boolean,
    storeName: String,
    enabled: Boolean,
    onBuy: (Int) -> Unit,
) {
    val accent = typeColor(product.type)
    // Clamping step to at least 1 keeps the divisions below from dividing by zero and the plus and
    // minus buttons from stepping by zero or a negative amount.
    val step = spec.step.coerceAtLeast(1)
    // This is an exact, case-sensitive compare with "GEM". Any other currency value gets the
    // energy label and a starting amount of 100.
    val currencyLabel = if (spec.currency == "GEM") "سرمایه" else "انرژی"
    val initial = if (spec.currency == "GEM") 10 else 100
    // مقدار شروع را داخل بازه فروشگاه و ضریبی از گام نگه می‌داریم.
    var qty by remember(product.id) { mutableIntStateOf((initial.coerceIn(spec.minQty, spec.maxQty) / step) * step) }
    // Price is the number of whole steps times the per-step rial price, divided by 10 for toman,
    // using Long to avoid Int overflow. For example, qty 250, step 50 and stepPriceIRR 20000 give
    // 5 × 20000 = 100000 rials, which is 10000 toman. Integer division drops any partial step and
    // any rial remainder.
    val price = (qty.toLong() / step * spec.stepPriceIRR) / 10

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .background(typeBrush(product.type)),
            )
            Column(Modifier.padding(16.dp)) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(tonalBrush(accent)),
                        contentAlignment = Alignment.Center,
                    ) {
                        ArtIcon(typeArt(product.type), size = 52.dp, contentDescription = product.title)
                    }
                    Spacer(Modifier.width(12.dp))
                    Text(
                        product.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(8.dp))
                    TypeBadge(product.type)
                }

                product.description?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        it,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                // انتخاب مقدار با دکمه‌های منفی/مثبت
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The minus button is enabled only when a full step still leaves qty at or
                    // above minQty. With minQty 50 and step 50, qty 100 can go down to 50, and at
                    // 50 the button turns off. The click handler clamps as well.
                    StepButton(
                        icon = Icons.Filled.Remove,
                        enabled = enabled && qty - step >= spec.minQty,
                        accent = accent,
                    ) { qty = (qty - step).coerceAtLeast(spec.minQty) }

                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            "${toPersianAmount(qty)} $currencyLabel",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.ExtraBold,
                            color = accent,
                        )
                        Text(
                            toPersianAmount(price) + " تومان",
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Bold,
                        )
                    }

                    // The plus button mirrors minus: it is enabled only while a full step stays
                    // within maxQty, and the click result is clamped to maxQty.
                    StepButton(
                        icon = Icons.Filled.Add,
                        enabled = enabled && qty + step <= spec.maxQty,
                        accent = accent,
                    ) { qty = (qty + step).coerceAtMost(spec.maxQty) }
                }

                // میانبر افزودن چند گام
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The shortcuts add 5, 10 or 50 steps, so step 10 gives +50, +100 and +500.
                    // Because the amounts are multiples of step, a quantity that was step-aligned
                    // stays step-aligned.
                    listOf(step * 5, step * 10, step * 50).forEach { add ->
                        val canAdd = enabled && qty + add <= spec.maxQty
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(accent.copy(alpha = 0.12f))
                                .then(if (canAdd) Modifier.clickable { qty += add } else Modifier)
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Text(
                                "+${toPersianAmount(add)}",
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold,
                                color = accent,
                            )
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))
                // Passes the quantity as it is at tap time. The label shows the same rounded price
                // as the picker, so the two always agree.
                PrimaryButton(
                    text = "خرید از $storeName — ${toPersianAmount(price)} تومان",
                    onClick = { onBuy(qty) },
                    loading = busy,
                    enabled = enabled,
                    icon = Icons.Filled.ShoppingCart,
                )
            }
        }
    }
}

@Composable
private fun StepButton(icon: ImageVector, enabled: Boolean, accent: Color, onClick: () -> Unit) {
    // A disabled button is drawn at 25% accent alpha and gets no clickable modifier, so taps on it
    // are ignored rather than handled.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(if (enabled) accent else accent.copy(alpha = 0.25f))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, tint = Color.White)
    }
}

@Composable
private fun TypeBadge(type: String) {
    // Uses the same typeBrush as the card's top strip, so the badge always matches the strip
    // colour.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(typeBrush(type))
            .padding(horizontal = 12.dp, vertical = 5.dp),
    ) {
        Text(
            typeLabel(type),
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Upper-casing with Locale.US makes the match case-insensitive and independent of the device
 * locale, which matters for letters like i under Turkish rules. Unknown types show the raw type
 * string.
 */
private fun typeLabel(type: String): String =
    when (type.uppercase(Locale.US)) {
        "COINS" -> "انرژی"
        "GEMS" -> "سرمایه"
        "VIP" -> "VIP"
        "BOOSTER" -> "فرصت"
        "BUNDLE" -> "بسته"
        else -> type
    }

/**
 * BOOSTER has no art of its own and, like any unknown type, falls back to the chest image.
 */
private fun typeArt(type: String): Int =
    when (type.uppercase(Locale.US)) {
        "COINS" -> GameArt.shopCoinBag
        "GEMS" -> GameArt.shopGemBag
        "VIP" -> GameArt.shopVip
        "BUNDLE" -> GameArt.shopBundle
        else -> GameArt.shopChest
    }

/**
 * Unknown types share the brand gradient with VIP.
 */
private fun typeBrush(type: String): Brush =
    when (type.uppercase(Locale.US)) {
        "COINS" -> coinGradient
        "GEMS" -> gemGradient
        "VIP" -> brandGradient
        "BOOSTER" -> streakGradient
        "BUNDLE" -> xpGradient
        else -> brandGradient
    }

/**
 * VIP, BUNDLE and unknown types all use xpViolet, so only COINS, GEMS and BOOSTER get distinct
 * accents.
 */
private fun typeColor(type: String): Color =
    when (type.uppercase(Locale.US)) {
        "COINS" -> coinGold
        "GEMS" -> gemCyan
        "VIP" -> xpViolet
        "BOOSTER" -> streakOrange
        "BUNDLE" -> xpViolet
        else -> xpViolet
    }

/** قیمت IRR (ریال) به تومان فارسی؛ محصولی که قیمت ریالی صفر و قیمت سکه‌ای دارد با انرژی نشان داده می‌شود. */
private fun priceLabel(product: Product): String =
    if (product.priceIRR == 0L && product.priceCoins > 0) {
        "${toPersianAmount(product.priceCoins)} انرژی"
    } else {
        "${toPersianAmount(product.priceIRR / 10)} تومان"
    }
