/*
 * Shows a profile-editing form that reads every field from ProfileViewModel.editState and sends
 * each edit back through the view model's update methods, so the screen keeps no copy of the
 * profile. On entry it asks the view model to prepare the edit state. Once that state reports a
 * completed save, it resets the state and navigates back. City, school and class are chosen
 * through PickerField, a read-only field that opens a searchable bottom sheet where the user picks
 * an option or adds the typed text. Each later picker is enabled only once the one before it has a
 * non-blank value. While a save runs, the save button and the top-bar back action are disabled;
 * save is also disabled while the display name is over the limit.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorvilia.game.ui.components.GameTextField
import com.lorvilia.game.ui.components.GameTopBar
import com.lorvilia.game.ui.theme.correctGreen
import com.lorvilia.game.ui.theme.streakOrange
import com.lorvilia.game.util.IranCities
import com.lorvilia.game.util.toPersianDigits

/**
 * Upper bound on the display name, measured in code points (see nameLength). It drives both the
 * disabled save button and the counter and error texts below.
 */
const val DISPLAY_NAME_MAX_CHARS = 15

/**
 * The caller supplies navigation for back, avatar choice and grade change. All profile data and
 * saving go through the given ProfileViewModel.
 */
@Composable
fun EditProfileScreen(
    onBack: () -> Unit,
    onAvatarClick: () -> Unit,
    onChangeGradeClick: () -> Unit,
    viewModel: ProfileViewModel,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes the screen whenever editState emits, so every value below is read
    // fresh from the view model on each pass.
    val state by viewModel.editState.collectAsState()

    // Keyed on Unit, so initEditState runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.initEditState()
    }

    // The effect restarts only when saved changes value. A false value, including the initial one,
    // does nothing. A true value resets the edit state through the view model and then leaves the
    // screen.
    LaunchedEffect(state.saved) {
        if (state.saved) {
            viewModel.resetEditState()
            onBack()
        }
    }

    // Counted in code points, not UTF-16 code units: the field invites emoji, and an emoji outside
    // the basic plane counts as 1, so "علی😊" measures 4 against the limit of 15.
    val nameLength = state.displayName.codePointCount(0, state.displayName.length)
    // A name of exactly 15 code points is accepted. At 16 this turns true, which disables save,
    // marks the field as an error and shows the message below it.
    val nameTooLong = nameLength > DISPLAY_NAME_MAX_CHARS
    // The safe calls below show that getAvatar may yield null. In that case gemsCost falls back to
    // 0, giving no orange ring, and the default emoji is shown.
    val currentAvatar = AvatarCollection.getAvatar(state.avatarKey)

    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            GameTopBar(
                title = "ویرایش پروفایل",
                onBack = { if (!state.isSaving) onBack() },
                actions = {
                    Button(
                        onClick = { viewModel.saveProfile() },
                        enabled = !state.isSaving && !nameTooLong,
                        colors = ButtonDefaults.buttonColors(containerColor = correctGreen, contentColor = Color.White),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.padding(end = 12.dp)
                    ) {
                        // The spinner replaces the label while saving. The button is disabled at
                        // the same time, so a second saveProfile cannot be started from here.
                        if (state.isSaving) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text("ذخیره", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Avatar
            Text("آواتار", style = MaterialTheme.typography.titleMedium)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Avatar circle. The 3dp border is orange only for an avatar whose gemsCost is
                // above zero, and transparent otherwise. A tap only calls onAvatarClick; choosing
                // the avatar happens outside this screen.
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .border(3.dp, if ((currentAvatar?.gemsCost ?: 0) > 0) streakOrange else Color.Transparent, CircleShape)
                        .clickable { onAvatarClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(currentAvatar?.emoji ?: "😊", fontSize = 48.sp)
                }
            }
            Text(
                "برای تغییر آواتار کلیک کنید (آواتارهای رایگان همیشه رایگان؛ آواتارهای ویژه و تصویر دلخواه با سرمایه)",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )

            // Adds 8dp on top of the column's 16dp spacing, to set the name section further from
            // the avatar hint.
            Spacer(modifier = Modifier.height(8.dp))

            // Display name
            GameTextField(
                value = state.displayName,
                onValueChange = { viewModel.updateDisplayName(it) },
                modifier = Modifier.fillMaxWidth(),
                label = "نام نمایشی",
                placeholder = "مثلاً پیمان ۱۴۰۵",
                singleLine = true,
                isError = nameTooLong,
                supportingText = {
                    Text(
                        text = "${nameLength.toPersianDigits()}/${DISPLAY_NAME_MAX_CHARS.toPersianDigits()} کاراکتر — تغییر نام ۵ سرمایه (اولین بار رایگان)"
                    )
                }
            )
            // Shown together with isError on the field. Both follow nameTooLong, so they appear
            // and clear at the same moment.
            if (nameTooLong) {
                Text(
                    "نام نمایشی حداکثر ${DISPLAY_NAME_MAX_CHARS.toPersianDigits()} کاراکتر است",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Text(
                "می‌توانید از ایموجی و استیکر در نام خود استفاده کنید",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // City / School / Class
            Text("اطلاعات مدرسه", style = MaterialTheme.typography.titleMedium)
            // City options come from the fixed IranCities.ALL list. School and class options come
            // from the edit state instead.
            PickerField(
                label = "شهر",
                value = state.city,
                options = IranCities.ALL,
                onPick = { viewModel.updateCity(it) },
                placeholder = "شهرت را انتخاب کن",
                addLabel = "شهر دیگری"
            )
            // Enabled only after a city is set. The placeholder tells the user to choose the city
            // first until then.
            PickerField(
                label = "مدرسه",
                value = state.school,
                options = state.schoolOptions,
                onPick = { viewModel.updateSchool(it) },
                enabled = state.city.isNotBlank(),
                placeholder = if (state.city.isBlank()) "اول شهر را انتخاب کن" else "مدرسه را انتخاب یا اضافه کن",
                emptyHint = "هنوز مدرسه‌ای در این شهر ثبت نشده؛ مدرسه‌ات را اضافه کن.",
                addLabel = "ثبت مدرسه جدید"
            )
            // Enabled only after a school is set, mirroring the school picker's dependence on
            // city.
            PickerField(
                label = "کلاس",
                value = state.className,
                options = state.classOptions,
                onPick = { viewModel.updateClassName(it) },
                enabled = state.school.isNotBlank(),
                placeholder = if (state.school.isBlank()) "اول مدرسه را انتخاب کن" else "کلاس را انتخاب یا اضافه کن",
                emptyHint = "هنوز کلاسی برای این مدرسه ثبت نشده؛ کلاست را اضافه کن (مثلاً: هفتم - ۱).",
                addLabel = "ثبت کلاس جدید"
            )
            Text(
                "با این اطلاعات می‌توانید همکلاسی‌های خود را پیدا کنید",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Email
            Text("ایمیل", style = MaterialTheme.typography.titleMedium)
            // The email is passed to the view model as typed; this screen does no format check on
            // it.
            GameTextField(
                value = state.email,
                onValueChange = { viewModel.updateEmail(it) },
                modifier = Modifier.fillMaxWidth(),
                label = "ایمیل (اختیاری)",
                placeholder = "name@example.com",
                singleLine = true
            )

            // ─── پایه‌ی تحصیلی ───
            OutlinedButton(
                onClick = onChangeGradeClick,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("تغییر پایه‌ی تحصیلی")
            }

            // Error
            if (state.error != null) {
                Text(state.error!!, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * The field shows value but cannot be typed into. Every change is reported through onPick, and the
 * caller must feed the new value back in. The open flag is local to each PickerField instance.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
private fun PickerField(
    label: String,
    value: String,
    options: List<String>,
    placeholder: String,
    onPick: (String) -> Unit,
    enabled: Boolean = true,
    addLabel: String = "افزودن",
    emptyHint: String? = null,
) {
    // Held with remember, so the sheet stays open across recompositions of this picker.
    var open by remember { mutableStateOf(false) }

    // A clearly tappable field: tapping anywhere opens a searchable bottom sheet
    // where the user searches the list OR writes their own (not in the list).
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // onValueChange is a no-op. The displayed text changes only when the caller passes a new
        // value after onPick.
        GameTextField(
            value = value,
            onValueChange = {},
            label = label,
            placeholder = placeholder,
            singleLine = true,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth()
        )
        // Full-area click target on top of the field so taps reliably open the picker.
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickable(enabled = enabled) { open = true }
        )
        // Drawn over the field at its start edge. The padding nudges it down to line up with the
        // text rather than the label.
        Icon(
            Icons.Filled.ArrowDropDown,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 12.dp, top = 8.dp)
        )
    }

    // The search text is remembered inside this branch. When open turns false that state leaves
    // composition, so each reopening starts with an empty search.
    if (open) {
        var search by remember { mutableStateOf("") }
        // Recomputed only when search or options change. The query is trimmed and matched as a
        // substring, so "  هفتم " shows every option containing "هفتم". An empty query returns the
        // whole list.
        val filtered = remember(search, options) {
            val query = search.trim()
            if (query.isEmpty()) options else options.filter { it.contains(query) }
        }
        // Compared against the trimmed search. Any option equal to the query also contains it, so
        // checking filtered is enough to find an exact match in options.
        val exactMatch = filtered.any { it == search.trim() }
        val sheetState = rememberModalBottomSheetState()
        ModalBottomSheet(
            onDismissRequest = { open = false },
            sheetState = sheetState
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // Search box. Typing filters the list; the user can also choose their own entry.
                GameTextField(
                    value = search,
                    onValueChange = { search = it },
                    placeholder = "جستجو یا نوشتن…",
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The hint appears only when the option list is empty, a hint was given and
                // nothing has been typed. The city picker passes no emptyHint, so it never shows
                // one.
                if (options.isEmpty() && emptyHint != null && search.isBlank()) {
                    Text(
                        emptyHint,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 380.dp)) {
                    // User's own entry, offered only when the typed text has no exact match in the list.
                    if (search.isNotBlank() && !exactMatch) {
                        item {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable {
                                        // The trimmed text is reported, matching what the row
                                        // displays, and then the sheet is closed by dropping it
                                        // from composition.
                                        onPick(search.trim())
                                        open = false
                                    }
                                    .padding(horizontal = 8.dp, vertical = 12.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    Icons.Filled.Add,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.primary,
                                )
                                // A Spacer with 4dp padding on each side leaves an 8dp gap between
                                // icon and text.
                                Spacer(modifier = Modifier.padding(4.dp))
                                Text(
                                    "$addLabel: «${search.trim()}»",
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                    // Options keep the order they had in the list passed in, narrowed by the
                    // search.
                    items(filtered) { name ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .clickable {
                                    onPick(name)
                                    open = false
                                }
                                .padding(horizontal = 8.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The option equal to the current value is shown in bold. Matching is
                            // exact, so a value differing only by spaces is not highlighted.
                            Text(
                                name,
                                fontWeight = if (name == value) FontWeight.Bold else FontWeight.Normal,
                            )
                        }
                    }
                }
            }
        }
    }
}
