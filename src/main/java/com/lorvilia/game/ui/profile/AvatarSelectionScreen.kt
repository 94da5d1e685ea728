/*
 * Lets the player choose an avatar, either from a four-column grid of emoji avatars filtered by
 * category or by uploading their own photo. The screen reads profile data and edit progress from
 * the view model's state flows and sends purchases, slot purchases and uploads back through
 * view-model calls. Tapping a grid avatar stores it in local state, which opens a dialog priced by
 * changePrice. The custom-photo panel checks the picked image's size, decodes it with subsampling,
 * crops and scales it to 512x512, and passes JPEG bytes up through onUpload.
 */
package com.lorvilia.game.ui.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.Avatar
import com.lorvilia.game.ui.components.PrimaryButton
import com.lorvilia.game.ui.theme.gemCyan
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Upper bound on the picked file's size: 3 × 1024 × 1024 = 3,145,728 bytes. It is a Long so it
 * compares directly with the Long size read from the content provider.
 */
private const val CUSTOM_PHOTO_MAX_BYTES = 3L * 1024 * 1024

/**
 * Top-level screen: a category picker card, the owned-versus-slots row, and then either the
 * custom-photo panel or the avatar grid, plus the category sheet and purchase dialog shown over
 * them.
 */
@Composable
fun AvatarSelectionScreen(
    onBack: () -> Unit,
    onAvatarSelected: (String) -> Unit,
    viewModel: ProfileViewModel,
    modifier: Modifier = Modifier
) {
    // All three pieces of UI state are remembered locally, so the grid starts on FREE; a non-null
    // selectedAvatar is what opens the purchase dialog.
    var category by remember { mutableStateOf(AvatarCollection.AvatarCategory.FREE) }
    var showCategorySheet by remember { mutableStateOf(false) }
    var selectedAvatar by remember { mutableStateOf<AvatarCollection.Avatar?>(null) }
    
    Scaffold(
        topBar = {
            GameTopBar(
                title = "انتخاب آواتار",
                onBack = onBack
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Category selection dropdown
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showCategorySheet = true },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The card shows the current category's display name; tapping anywhere on it
                    // opens the bottom sheet.
                    Text(
                        text = getCategoryName(category),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text("▼", style = MaterialTheme.typography.bodyLarge)
                }
            }
            
            Spacer(modifier = Modifier.height(12.dp))
            
            // Owned special avatars vs. available slots
            val state by viewModel.profileState.collectAsState()
            // The slot row is hidden while the profile is still null, which is why the !! reads
            // below cannot fail.
            if (state.profile != null) {
                val owned = state.profile!!.ownedAvatars.size
                val slots = state.profile!!.avatarSlots
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "آواتارهای ویژه: ${owned.toPersianDigits()} از ${slots.toPersianDigits()}",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The button only asks the view model to buy a slot; the counts on this row
                    // change only once profileState emits an updated profile.
                    TextButton(onClick = { viewModel.buyAvatarSlot() }) { Text("+") }
                }
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // Custom-photo panel for the CUSTOM category, otherwise the avatar grid.
            if (category == AvatarCollection.AvatarCategory.CUSTOM) {
                // Edit state is collected only in the CUSTOM branch; its isSaving flag and error
                // message drive the panel's buttons and error text.
                val editState by viewModel.editState.collectAsState()
                // Bytes from the panel go to uploadCustomAvatar together with a callback that
                // forwards the returned key to onAvatarSelected.
                CustomPhotoPanel(
                    current = state.profile?.avatarKey,
                    name = state.profile?.displayName,
                    busy = editState.isSaving,
                    serverError = editState.error,
                    onUpload = { bytes ->
                        viewModel.uploadCustomAvatar(bytes) { key -> onAvatarSelected(key) }
                    }
                )
            } else {
                // Ownership is checked by id membership in the profile's ownedAvatars, which
                // defaults to an empty list while no profile is loaded.
                val avatars = AvatarCollection.getAvatarsByCategory(category)
                val ownedAvatars = state.profile?.ownedAvatars.orEmpty()
                val hasAvatar = !state.profile?.avatarKey.isNullOrBlank()
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each cell only records the tapped avatar; price and purchase are handled by
                    // the dialog below.
                    items(avatars) { avatar ->
                        AvatarItem(
                            avatar = avatar,
                            owned = ownedAvatars.contains(avatar.id),
                            onClick = { selectedAvatar = avatar }
                        )
                    }
                }
            }
        }
    }
    
    // Category bottom sheet
    if (showCategorySheet) {
        // Choosing a category both applies it and closes the sheet; a dismiss closes the sheet and
        // leaves the category unchanged.
        CategoryBottomSheet(
            onDismiss = { showCategorySheet = false },
            onCategorySelected = { 
                category = it
                showCategorySheet = false
            }
        )
    }
    
    // Purchase dialog
    selectedAvatar?.let { avatar ->
        val state by viewModel.profileState.collectAsState()
        // The dialog reads profileState on its own, so its price follows the latest ownership
        // list.
        val ownedAvatars = state.profile?.ownedAvatars.orEmpty()
        val hasAvatar = !state.profile?.avatarKey.isNullOrBlank()
        // Example: gemsCost 50 and not owned gives a price of 50; once the id is in owned, the
        // price is 0.
        val price = changePrice(avatar, ownedAvatars, hasAvatar)
        // On confirm, the order is: request the purchase, clear the selection so the dialog
        // closes, then report the id to the caller. The caller is notified right away and does not
        // wait for a purchase result.
        PurchaseAvatarDialog(
            avatar = avatar,
            price = price,
            onDismiss = { selectedAvatar = null },
            onPurchase = { 
                viewModel.purchaseAvatar(avatar.id)
                selectedAvatar = null
                onAvatarSelected(avatar.id)
            }
        )
    }
}

/**
 * Returns the avatar's gemsCost only when that cost is positive and the id is not yet owned; free
 * and owned avatars cost 0.
 */
fun changePrice(
    avatar: AvatarCollection.Avatar,
    owned: List<String>,
    hasAvatar: Boolean
): Int {
    return if (avatar.gemsCost > 0 && !owned.contains(avatar.id)) avatar.gemsCost else 0
}

/**
 * The CUSTOM avatar photo panel. Picks an image, decodes it, centre-crops it to a square,
 * downscales it to 512x512 and re-encodes it as JPEG. [onUpload] gets the encoded bytes.
 */
@Composable
private fun CustomPhotoPanel(
    current: String?,
    name: String?,
    busy: Boolean,
    serverError: String?,
    onUpload: (ByteArray) -> Unit
) {
    // preview holds the processed 512x512 bitmap waiting for confirmation, and localError holds
    // problems found on the device.
    val context = LocalContext.current
    var preview by remember { mutableStateOf<Bitmap?>(null) }
    var localError by remember { mutableStateOf<String?>(null) }
    // A local error hides the server error until the next pick clears it.
    val error = localError ?: serverError

    // GetContent gives a null Uri when the picker is cancelled, and that case returns early, so
    // the earlier preview and error stay as they were.
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        localError = null
        // Reject anything over the size cap before we decode it. Ask the provider for the
        // file's SIZE column; fall back to the asset descriptor's length.
        val resolver = context.contentResolver
        // The provider's SIZE column is tried first. If the cursor or the value is missing, the
        // asset descriptor's length is used, and a negative (unknown) length is dropped. Any
        // exception leaves size null, which skips the cap check and goes straight to decoding.
        val size = runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { c ->
                if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else null
            } ?: resolver.openAssetFileDescriptor(uri, "r")?.use { afd -> afd.length }?.takeIf { it >= 0L }
        }.getOrNull()
        // Example: a 3,500,000-byte file exceeds 3,145,728 and is rejected without being decoded.
        // The old preview is cleared so an earlier pick cannot be confirmed by mistake.
        if (size != null && size > CUSTOM_PHOTO_MAX_BYTES) {
            preview = null
            localError = "حجم عکس باید حداکثر ۳ مگابایت باشد."
            return@rememberLauncherForActivityResult
        }
        // Every failure inside this block, whether an exception, a null stream or an undecodable
        // image, ends up as decoded == null.
        val decoded = runCatching {
            // Two-pass decode so we never materialise a full-resolution bitmap in memory.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds the decoder only fills outWidth and outHeight. The stream is
            // then used up, so a second stream is opened for the real decode.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            // If the bounds pass failed, the dimensions are not positive and coerceAtLeast(1)
            // leaves sample at 1; the full decode then fails and yields null.
            val largest = max(bounds.outWidth, bounds.outHeight).coerceAtLeast(1)
            var sample = 1
            // The sample doubles until the longest side is at most 1024. Example: a 4000x3000
            // image gives 4000 → 2000 → 1000, so sample is 4 and the decode is about 1000x750.
            while (largest / sample > 1024) sample *= 2
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            val raw = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, opts)
            } ?: return@runCatching null
            // Centre-crop to a square, then downscale to the avatar size.
            val side = min(raw.width, raw.height)
            // The square is taken from the middle. For 1000x750, side is 750 and the offsets are
            // (125, 0).
            val cropped = Bitmap.createBitmap(raw, (raw.width - side) / 2, (raw.height - side) / 2, side, side)
            // Filtered scaling to the fixed 512x512 upload size, so every upload has the same
            // dimensions whatever the source.
            Bitmap.createScaledBitmap(cropped, 512, 512, true)
        }.getOrNull()
        // Decode failures replace any earlier preview with a readable error, and a successful
        // decode replaces the preview.
        if (decoded == null) {
            preview = null
            localError = "این فایل عکس نیست یا باز نمی‌شود."
        } else {
            preview = decoded
        }
    }

    // A stable local copy of the delegated state, so the checks below can smart-cast it to
    // non-null.
    val picked = preview
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (picked != null) {
            Image(
                bitmap = picked.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.size(120.dp).clip(CircleShape),
                contentScale = ContentScale.Crop
            )
            // The 25 shown here is a fixed number in the text, not a value read from the view
            // model.
            Text(
                "با زدن «تایید» این عکس آواتارت می‌شود و ${25.toPersianAmount()} سرمایه کم می‌شود.",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
        } else {
            // With nothing picked, the current avatar is shown. A key starting with "http"
            // (ignoring case) selects the wording for an image that is already set.
            Avatar(avatarKey = current, name = name, size = 120)
            Text(
                if (current?.startsWith("http", ignoreCase = true) == true)
                    "این تصویر الان آواتار توست."
                else "یک عکس از حافظه‌ی گوشی انتخاب کن (حداکثر ۳ مگابایت).",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
        }
        // This cost line is shown in both states, above any error.
        Text(
            "هر بار تایید عکس جدید ${25.toPersianAmount()} سرمایه 💎",
            style = MaterialTheme.typography.labelLarge,
            color = gemCyan,
            fontWeight = FontWeight.Bold
        )
        // Shows the local error if there is one, otherwise the server error, and nothing when both
        // are null.
        error?.let {
            Text(
                it, color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center
            )
        }
        // Confirming encodes the preview as JPEG at quality 88 and hands the bytes up. The preview
        // is cleared at once, so the panel goes back to the picker state while busy reflects the
        // upload.
        if (picked != null) {
            PrimaryButton(text = "تایید", onClick = {
                val out = ByteArrayOutputStream()
                picked.compress(Bitmap.CompressFormat.JPEG, 88, out)
                onUpload(out.toByteArray())
                preview = null
            }, enabled = !busy, loading = busy)
            // Cancel only drops the preview; nothing is uploaded. Both buttons are disabled while
            // a save is running.
            TextButton(onClick = { preview = null }, enabled = !busy) { Text("لغو") }
        } else {
            // The picker is limited to image MIME types. It is disabled while busy so a new pick
            // cannot start during an upload.
            PrimaryButton(
                text = if (current?.startsWith("http", ignoreCase = true) == true) "انتخاب عکس دیگر" else "انتخاب عکس",
                onClick = { pickLauncher.launch("image/*") },
                enabled = !busy,
                loading = busy
            )
        }
    }
}

/**
 * One grid cell: a 72dp circle with the emoji, the name on one line, and a price or owned badge
 * for paid avatars.
 */
@Composable
internal fun AvatarItem(
    avatar: AvatarCollection.Avatar,
    owned: Boolean,
    onClick: () -> Unit
) {
    // An avatar counts as paid purely because gemsCost > 0. Paid avatars get the cyan tint, border
    // and badge, and free ones get none.
    val isPaid = avatar.gemsCost > 0
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Avatar circle
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(
                    if (isPaid) gemCyan.copy(alpha = 0.1f) 
                    else MaterialTheme.colorScheme.surfaceVariant
                )
                .border(
                    width = 2.dp,
                    color = if (isPaid) gemCyan else Color.Transparent,
                    shape = CircleShape
                )
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The avatar is drawn as emoji text, and the whole circle, not just the emoji, is the
            // click target.
            Text(
                text = avatar.emoji,
                fontSize = 36.sp
            )
        }
        
        // Name
        Text(
            text = avatar.name,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
        
        // Price badge for paid avatars
        if (isPaid) {
            // Owned paid avatars show a purchased label in place of their price.
            Text(
                text = if (owned) "خریده‌شده" else "${avatar.gemsCost.toPersianAmount()} 💎",
                color = gemCyan,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Lists the categories in a modal sheet; this sheet only reports the choice, and the caller closes
 * it.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
private fun CategoryBottomSheet(
    onDismiss: () -> Unit,
    onCategorySelected: (AvatarCollection.AvatarCategory) -> Unit
) {
    // A fresh sheet state is remembered each time the sheet enters composition, because the caller
    // only composes it while it is open.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "دسته‌بندی آواتار",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            
            // Rows follow the enum's declaration order, so a new category appears here
            // automatically once getCategoryName maps it.
            AvatarCollection.AvatarCategory.values().forEach { category ->
                Text(
                    text = getCategoryName(category),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onCategorySelected(category) }
                        .padding(vertical = 12.dp),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            // Bottom spacing below the last category row.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Confirms buying or switching to an avatar with the given price; onPurchase carries out the
 * action.
 */
@Composable
private fun PurchaseAvatarDialog(
    avatar: AvatarCollection.Avatar,
    price: Int,
    onDismiss: () -> Unit,
    onPurchase: () -> Unit
) {
    // This is true only when a positive cost was charged in full, which means unowned and paid
    // under changePrice. An owned paid avatar (price 0) is titled and labelled as a change
    // instead.
    val isPurchase = avatar.gemsCost > 0 && price == avatar.gemsCost
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (isPurchase) "خرید آواتار" else "تغییر آواتار") },
        text = {
            Column {
                Text("آواتار: ${avatar.emoji} ${avatar.name}")
                // Shows the computed price, so free and owned avatars show 0.
                Text("هزینه: ${price.toPersianAmount()} سرمایه 💎")
            }
        },
        confirmButton = {
            TextButton(onClick = onPurchase) { 
                Text(if (isPurchase) "خرید" else "تغییر") 
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("انصراف") }
        }
    )
}

/**
 * The when is used as an expression over the enum, so adding a category will not compile until it
 * has a name here.
 */
private fun getCategoryName(category: AvatarCollection.AvatarCategory): String {
    return when (category) {
        AvatarCollection.AvatarCategory.CUSTOM -> "تصویر دلخواه"
        AvatarCollection.AvatarCategory.FREE -> "رایگان"
        AvatarCollection.AvatarCategory.ANIMALS -> "حیوانات"
        AvatarCollection.AvatarCategory.PROFESSION -> "حرفه‌ها"
        AvatarCollection.AvatarCategory.SPORTS -> "ورزشی"
        AvatarCollection.AvatarCategory.FLOWERS -> "گل"
        AvatarCollection.AvatarCategory.CARS -> "ماشین"
        AvatarCollection.AvatarCategory.PREMIUM -> "ویژه"
    }
}
