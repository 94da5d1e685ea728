/*
 * Shows the player's class screen, picking one of two panels from the view model's class state. A
 * player with a class sees its card, members and chat. A player without one sees invites,
 * join-by-code and create. Every destructive or costly action goes through one dialog slot, held
 * in a single string in ClassScreen. The panels only set that slot, and the matching dialog calls
 * the view model once it is confirmed. Notices and errors from the view model appear in a separate
 * dialog only while no action dialog is open.
 */
package com.lorvilia.game.ui.profile

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorvilia.game.data.model.ClassMember
import com.lorvilia.game.data.model.ClassMessage
import com.lorvilia.game.ui.components.Avatar
import com.lorvilia.game.ui.components.GameTextField
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.components.LoadingBox
import com.lorvilia.game.ui.components.SectionCard
import com.lorvilia.game.ui.theme.XpViolet
import com.lorvilia.game.util.toPersianAmount
import com.lorvilia.game.util.toPersianDigits

/**
 * My class: its card, code, members and chat for a member (with the admin's tools), or the
 * invites, join-by-code and create-a-class panel for a player without a class.
 */
@Composable
fun ClassScreen(onBack: () -> Unit, viewModel: ProfileViewModel, onOpenBattle: () -> Unit) {
    val state by viewModel.classInfoState.collectAsState()
    // Keyed on Unit, so the load starts once when the screen enters composition and is not
    // repeated on recomposition.
    LaunchedEffect(Unit) { viewModel.loadClassInfo() }
    // Which confirmation dialog is open: "create", "rename", "photo", "delete" or a member id.
    var dialog by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize()) {
        GameTopBar(title = "کلاس من", onBack = onBack)
        // Order matters: the spinner shows only on a first load with no class name yet, so a
        // reload keeps the current panel on screen. After that, a null class code is what selects
        // the no-class panel.
        when {
            state.isLoading && state.className == null -> LoadingBox()
            state.classCode == null -> NoClassPanel(state, viewModel, onCreate = { dialog = "create" })
            else -> ClassPanel(state, viewModel, onOpenBattle, onDialog = { dialog = it })
        }
    }

    // Member ids share this slot with the four fixed keywords; any value that is not a keyword
    // falls to the remove-member dialog and is passed to removeClassMember as the id.
    when (val d = dialog) {
        null -> Unit
        "create" -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = createClassLabel,
            text = { Text("ساخت کلاس " + state.createCost.toPersianAmount() + " سکه هزینه دارد.") },
            confirmButton = { TextButton(onClick = { dialog = null; viewModel.generateClassCode() }, content = createText) },
            dismissButton = { TextButton(onClick = { dialog = null }, content = cancelCreateText) },
        )
        "rename" -> {
            // This remember sits inside the rename branch, so it is dropped when the dialog
            // closes. Each opening starts again from the current class name rather than a
            // previously typed draft.
            var name by remember { mutableStateOf(state.className.orEmpty()) }
            AlertDialog(
                onDismissRequest = { dialog = null },
                title = { Text("تغییر نام کلاس") },
                text = { OutlinedTextField(value = name, onValueChange = { name = it }, label = classNameLabel, singleLine = true) },
                confirmButton = { TextButton(onClick = { dialog = null; viewModel.renameClass(name.trim()) }, content = saveText) },
                dismissButton = { TextButton(onClick = { dialog = null }, content = cancelLabel) },
            )
        }
        "photo" -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = changePhotoLabel,
            text = {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only the free avatar category is offered. Tapping an emoji closes the dialog
                    // and sends its id, while the confirm button sends null to remove the photo.
                    AvatarCollection.getAvatarsByCategory(AvatarCollection.AvatarCategory.FREE).forEach { a ->
                        Text(a.emoji, style = MaterialTheme.typography.headlineMedium,
                            modifier = Modifier.clickable { dialog = null; viewModel.setClassAvatar(a.id) })
                    }
                }
            },
            confirmButton = { TextButton(onClick = { dialog = null; viewModel.setClassAvatar(null) }, content = deletePhotoText) },
            dismissButton = { TextButton(onClick = { dialog = null }, content = closeText) },
        )
        "delete" -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = deleteClassLabel,
            text = { Text("همه‌ی اعضا از کلاس بیرون می‌روند.") },
            confirmButton = { TextButton(onClick = { dialog = null; viewModel.deleteClass() }, content = deleteClassButtonText) },
            dismissButton = { TextButton(onClick = { dialog = null }, content = cancelText) },
        )
        else -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = removeMemberLabel,
            text = { Text(state.members.firstOrNull { it.id == d }?.displayName.orEmpty()) },
            confirmButton = { TextButton(onClick = { dialog = null; viewModel.removeClassMember(d) }, content = removeText) },
            dismissButton = { TextButton(onClick = { dialog = null }, content = cancelTextButton) },
        )
    }

    // A notice wins over an error when both are set.
    val message = state.notice ?: state.error
    // Held back while an action dialog is open, so two dialogs never stack; it appears once that
    // dialog closes.
    if (message != null && dialog == null) {
        AlertDialog(
            onDismissRequest = { viewModel.clearClassNotice() },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { viewModel.clearClassNotice() }, content = okText) },
        )
    }
}

/**
 * Panel for a player without a class: pending invites first, then join-by-code, then a create
 * button that only asks ClassScreen to open its cost dialog.
 */
@Composable
private fun NoClassPanel(state: ClassInfoUiState, viewModel: ProfileViewModel, onCreate: () -> Unit) {
    // Local to this panel, so the typed code is lost when the panel leaves composition, for
    // example after a successful join.
    var code by remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keyed by invite id so rows keep their identity when an answered invite drops out of the
        // list.
        items(state.invites, key = { it.id }) { invite ->
            SectionCard(title = "دعوت به کلاس " + invite.className.orEmpty()) {
                // listOfNotNull skips missing parts: inviter "A", no school, city "B" gives "A ·
                // B" with no empty separator.
                Text(listOfNotNull(invite.inviterName, invite.school, invite.city).joinToString(" · "))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Any invite being answered disables the buttons on every invite, not just the
                    // one in flight.
                    val busy = state.respondingInvite != null
                    Button(onClick = { viewModel.respondClassInvite(invite.id, true) }, enabled = !busy) { Text("پذیرفتن") }
                    TextButton(onClick = { viewModel.respondClassInvite(invite.id, false) }, enabled = !busy, content = rejectText)
                }
            }
        }
        item {
            SectionCard(title = "پیوستن به کلاس") {
                // Every character that is not a letter or digit is dropped as it is typed, so
                // spaces or dashes pasted with a code never reach joinClass.
                GameTextField(code, { code = it.filter(Char::isLetterOrDigit) }, label = "کد کلاس", singleLine = true)
                Button(onClick = { viewModel.joinClass(code.trim()) }, enabled = code.isNotBlank() && !state.isLoading) { Text("پیوستن") }
            }
        }
        item {
            SectionCard(title = "ساخت کلاس") {
                Text("کلاس خودت را بساز و کدش را به هم‌کلاسی‌ها بده.")
                Button(onClick = onCreate) { Text("ساخت کلاس") }
            }
        }
    }
}

/**
 * Panel for a class member. Actions that need confirmation (rename, photo, delete, removing a
 * member) are reported up through onDialog with a keyword or member id. Copy, share, battle, chat
 * and leave act directly.
 */
@Composable
private fun ClassPanel(
    state: ClassInfoUiState,
    viewModel: ProfileViewModel,
    onOpenBattle: () -> Unit,
    onDialog: (String) -> Unit,
) {
    // CompositionLocals can only be read during composition, so the clipboard and context are
    // captured here for the click lambdas below.
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    var draft by remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            SectionCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(state.className, state.avatarKey, 56)
                    Column(Modifier.padding(start = 12.dp).weight(1f)) {
                        Text(state.className.orEmpty(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        Text(listOfNotNull(state.school, state.city).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        Text(state.memberCount.toPersianDigits() + " عضو · مدیر: " + state.adminName.orEmpty(), style = MaterialTheme.typography.bodySmall)
                    }
                }
                Row(
                    Modifier.fillMaxWidth().background(XpViolet, RoundedCornerShape(12.dp)).padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("کد کلاس: " + state.classCode, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = { clipboard.setText(AnnotatedString(state.classCode.orEmpty())) }, content = copyIcon)
                    // The share text embeds the class code and name. FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity work even if this context is not an Activity.
                    IconButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, "با کد " + state.classCode + " به کلاس " + state.className.orEmpty() + " بپیوند!")
                        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }, content = shareIcon)
                }
                // Only the admin gets rename and photo; non-admins see the code and battle button
                // alone.
                if (state.isAdmin) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { onDialog("rename") }, content = renameClassText)
                        Button(onClick = { onDialog("photo") }, content = changePhotoText)
                    }
                }
                OutlinedButton(onClick = onOpenBattle, modifier = Modifier.fillMaxWidth(), content = battleText)
            }
        }
        item { Text("اعضا", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
        // The remove callback passes the member id as the dialog key, which ClassScreen's dialog
        // switch routes to its remove-member branch.
        items(state.members, key = { it.id }) { member -> MemberRow(member, state.isAdmin) { onDialog(member.id) } }
        item { Text("گفتگوی کلاس", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
        // An empty chat gets a single placeholder item instead of zero message rows.
        if (state.chat.isEmpty()) {
            item(content = emptyMessage)
        } else {
            // Chat rows are built by index over state.chat, given the message-id lambda for keys
            // and the constant type "message" for every row.
            val content = ClassChatItemContent(state.chat)
            items(
                count = state.chat.size,
                key = ClassChatItemKeyFn({ it.id }, state.chat),
                contentType = ClassChatItemTypeFn({ "message" }, state.chat),
            ) { index -> with(content) { invoke(index) } }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                GameTextField(draft, { draft = it }, Modifier.weight(1f), placeholder = "پیام به کلاس…", singleLine = true)
                // The draft is cleared as soon as it is handed to sendClassChat, without waiting
                // for the result; it is sent untrimmed, and the button stays off while blank or
                // while a send is running.
                IconButton(
                    onClick = { viewModel.sendClassChat(draft); draft = "" },
                    enabled = draft.isNotBlank() && !state.sending,
                    content = sendIcon,
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The admin can only delete the class, behind a confirmation dialog. Other members
                // leave at once, with no confirmation.
                if (state.isAdmin) TextButton(onClick = { onDialog("delete") }, content = deleteClassText)
                else TextButton(onClick = { viewModel.leaveClass() }, content = leaveClassText)
            }
        }
    }
}

/**
 * One member line; the remove button appears only for an admin viewer and never on the viewer's
 * own row.
 */
@Composable
private fun MemberRow(member: ClassMember, canRemove: Boolean, onRemove: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(member.displayName, member.avatarKey, 40)
        Column(Modifier.padding(start = 10.dp).weight(1f)) {
            // Admins get a suffix after the name; a missing name still leaves the suffix alone.
            Text(member.displayName.orEmpty() + if (member.isAdmin) " (مدیر)" else "", fontWeight = FontWeight.Bold)
            Text("سطح " + member.level.toPersianDigits(), style = MaterialTheme.typography.bodySmall)
        }
        if (canRemove && !member.isMe) IconButton(onClick = onRemove, content = removeIcon)
    }
}

/** One chat message; mine sit on the start side in violet, the others show their sender. */
@Composable
internal fun ChatBubble(message: ClassMessage) {
    // Start and End follow layout direction, so in a right-to-left layout the viewer's own
    // messages sit on the right and others' on the left.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (message.mine) Alignment.CenterStart else Alignment.CenterEnd) {
        Column(
            Modifier.background(
                if (message.mine) XpViolet else MaterialTheme.colorScheme.surfaceVariant,
                RoundedCornerShape(14.dp),
            ).padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // The sender's name is shown only on others' messages.
            if (!message.mine) Text(message.senderName.orEmpty(), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
            Text(message.text, color = if (message.mine) Color.White else MaterialTheme.colorScheme.onSurface)
        }
    }
}
