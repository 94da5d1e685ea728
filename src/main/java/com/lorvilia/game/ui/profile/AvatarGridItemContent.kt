/*
 * Renders one avatar cell of a grid: it takes the avatar at index from items and marks it owned
 * when its id appears in owned, then wires a click handler that either asks for a purchase or
 * applies the avatar.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun AvatarGridItemContent(
    index: Int,
    items: List<AvatarCollection.Avatar>,
    owned: List<String>,
    hasAvatar: Boolean,
    viewModel: ProfileViewModel,
    onAvatarSelected: (String) -> Unit,
    showPurchaseDialog: MutableState<AvatarCollection.Avatar?>,
) {
    val avatar = items[index]
    val isOwned = avatar.id in owned
    AvatarItem(
        avatar = avatar,
        owned = isOwned,
        onClick = remember(avatar, owned, hasAvatar, viewModel, onAvatarSelected) {
            {
                // When changePrice is positive, the avatar is stored in the shared dialog state to
                // open the purchase dialog; otherwise purchaseAvatar runs before onAvatarSelected
                // gets the id.
                if (changePrice(avatar, owned, hasAvatar) > 0) {
                    showPurchaseDialog.value = avatar
                } else {
                    viewModel.purchaseAvatar(avatar.id)
                    onAvatarSelected(avatar.id)
                }
            }
        },
    )
}
