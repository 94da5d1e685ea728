/*
 * Holds the profile area's state in six separate StateFlows: profile, edit form, grade picker,
 * class panel, class leaderboard and generated class code. Each change runs in a viewModelScope
 * coroutine that calls ProfileRepository and folds the ApiResult into a copy of the matching
 * state. Many calls return an updated profile, which is written back into profileState so every
 * screen reading it sees the change. The edit form is seeded from an already loaded profile, and
 * city and school edits cascade: they clear dependent fields and refetch option lists. Class
 * actions refresh the panel through loadClassInfo, which then loads either members and chat or
 * pending invites.
 */
package com.lorvilia.game.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lorvilia.game.MyApp
import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.repository.AuthRepository
import com.lorvilia.game.data.repository.ProfileRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * Failure paths copy the old state rather than replacing it, so a previously loaded profile
     * stays visible next to a new error message.
     */
    private val _profileState = MutableStateFlow(ProfileUiState())
    val profileState: StateFlow<ProfileUiState> = _profileState.asStateFlow()

    /**
     * The initialized flag lets initEditState seed the form only once; resetEditState is what
     * clears it again.
     */
    private val _editState = MutableStateFlow(EditProfileUiState())
    val editState: StateFlow<EditProfileUiState> = _editState.asStateFlow()

    /**
     * isLoading covers fetching the grade list and isSaving covers setGrade, so the UI can show
     * the two separately.
     */
    private val _gradeState = MutableStateFlow(GradePickState())
    val gradeState: StateFlow<GradePickState> = _gradeState.asStateFlow()

    /**
     * Shared by most class methods; notice stays set until clearClassNotice or a state reset, and
     * error is cleared only by calls that explicitly reset it.
     */
    private val _classInfoState = MutableStateFlow(ClassInfoUiState())
    val classInfoState: StateFlow<ClassInfoUiState> = _classInfoState.asStateFlow()

    private val _classLeaderboardState = MutableStateFlow(ClassLeaderboardUiState())
    val classLeaderboardState: StateFlow<ClassLeaderboardUiState> = _classLeaderboardState.asStateFlow()

    /**
     * Null until generateClassCode succeeds; nothing in this class clears it afterwards.
     */
    private val _generatedClassCode = MutableStateFlow<String?>(null)
    val generatedClassCode: StateFlow<String?> = _generatedClassCode.asStateFlow()

    /**
     * Sets isLoading and clears the error before the request; on failure the previous profile is
     * kept and only the message changes.
     */
    fun loadProfile() {
        viewModelScope.launch {
            _profileState.update { it.copy(isLoading = true, error = null) }
            when (val result = profileRepository.getProfile()) {
                is ApiResult.Success -> _profileState.update {
                    it.copy(isLoading = false, profile = result.data)
                }
                is ApiResult.Error -> _profileState.update {
                    it.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    /**
     * Unlike loadProfile this leaves isLoading alone, so the current profile stays on screen
     * during the request; success replaces the whole profile with the server's copy.
     */
    fun unlockReaction(messageId: String) {
        viewModelScope.launch {
            _profileState.update { it.copy(error = null) }
            when (val result = profileRepository.unlockReaction(messageId)) {
                is ApiResult.Success -> _profileState.update {
                    it.copy(profile = result.data)
                }
                is ApiResult.Error -> _profileState.update {
                    it.copy(error = result.message)
                }
            }
        }
    }

    /**
     * Turns null profile fields into empty strings. It returns without effect when already
     * initialized or when no profile has loaded yet, so an early call leaves initialized false and
     * a later call can still seed the form.
     */
    fun initEditState() {
        if (_editState.value.initialized) return
        val profile = _profileState.value.profile ?: return
        _editState.value = EditProfileUiState(
            displayName = profile.displayName ?: "",
            avatarKey = profile.avatarKey ?: "",
            city = profile.city ?: "",
            school = profile.school ?: "",
            className = profile.className ?: "",
            email = profile.email ?: "",
            initialized = true,
        )
        // Both loaders return early on blank input, so a profile with no city triggers no
        // requests, and one with a city but no school fetches only schools.
        loadSchools(profile.city ?: "")
        loadClasses(profile.city ?: "", profile.school ?: "")
    }

    fun updateDisplayName(value: String) {
        _editState.update { it.copy(displayName = value, error = null) }
    }

    fun updateAvatarKey(value: String) {
        _editState.update { it.copy(avatarKey = value, error = null) }
    }

    /**
     * `changed` is computed before the update. A new city invalidates the school and class, so
     * both are blanked with their option lists before fetching schools. Example: "A" to "B" clears
     * school and className and fetches schools for "B"; "A" to "A" rewrites the same value and
     * makes no request.
     */
    fun updateCity(value: String) {
        val changed = value != _editState.value.city
        _editState.update {
            if (changed) it.copy(city = value, school = "", className = "", schoolOptions = emptyList(), classOptions = emptyList())
            else it.copy(city = value)
        }
        if (changed) loadSchools(value)
    }

    /**
     * A new school blanks className and classOptions, then fetches classes for the form's current
     * city paired with the new school.
     */
    fun updateSchool(value: String) {
        val changed = value != _editState.value.school
        _editState.update {
            if (changed) it.copy(school = value, className = "", classOptions = emptyList())
            else it.copy(school = value)
        }
        if (changed) loadClasses(_editState.value.city, value)
    }

    /**
     * Class has no dependent fields, so there is no fetch; unlike the name and avatar setters it
     * leaves any error message in place.
     */
    fun updateClassName(value: String) {
        _editState.update { it.copy(className = value) }
    }

    /**
     * Failures are dropped silently. The reply is applied only if the form's city still equals the
     * one requested, so a slow reply for city A cannot overwrite options after the user has moved
     * on to city B.
     */
    private fun loadSchools(city: String) {
        if (city.isBlank()) return
        viewModelScope.launch {
            val result = profileRepository.schools(city)
            if (result is ApiResult.Success) {
                _editState.update {
                    if (it.city == city) it.copy(schoolOptions = result.data) else it
                }
            }
        }
    }

    /**
     * Same stale-reply guard as loadSchools, but both city and school must still match the request
     * before classOptions is replaced.
     */
    private fun loadClasses(city: String, school: String) {
        if (city.isBlank() || school.isBlank()) return
        viewModelScope.launch {
            val result = profileRepository.classes(city, school)
            if (result is ApiResult.Success) {
                _editState.update {
                    if (it.city == city && it.school == school) it.copy(classOptions = result.data)
                    else it
                }
            }
        }
    }

    // onDone receives the new avatar key on success
    fun uploadCustomAvatar(bytes: ByteArray, onDone: (String) -> Unit) {
        // isSaving spans the upload. The key falls back to an empty string when the returned
        // profile has no avatarKey. onDone runs after both states are updated, and is never called
        // on failure.
        viewModelScope.launch {
            _editState.update { it.copy(isSaving = true, error = null) }
            when (val result = profileRepository.uploadCustomAvatar(bytes)) {
                is ApiResult.Success -> {
                    val key = result.data.avatarKey ?: ""
                    _editState.update { it.copy(isSaving = false, avatarKey = key) }
                    _profileState.update { it.copy(profile = result.data) }
                    onDone(key)
                }
                is ApiResult.Error -> {
                    _editState.update { it.copy(isSaving = false, error = result.message) }
                }
            }
        }
    }

    fun updateEmail(value: String) {
        // Trimmed on every update, so the stored email never has leading or trailing spaces.
        _editState.update { it.copy(email = value.trim(), error = null) }
    }

    /**
     * On success the form's avatarKey becomes the purchased id itself, not a key read from the
     * returned profile.
     */
    fun purchaseAvatar(avatarId: String) {
        viewModelScope.launch {
            _editState.update { it.copy(isSaving = true, error = null) }
            when (val result = profileRepository.purchaseAvatar(avatarId)) {
                is ApiResult.Success -> {
                    _editState.update { it.copy(isSaving = false, avatarKey = avatarId) }
                    _profileState.update { it.copy(profile = result.data) }
                }
                is ApiResult.Error -> _editState.update {
                    it.copy(isSaving = false, error = result.message)
                }
            }
        }
    }

    /**
     * No form field changes here; only the returned profile is applied, and the form's isSaving
     * and error track the request.
     */
    fun buyAvatarSlot() {
        viewModelScope.launch {
            _editState.update { it.copy(isSaving = true, error = null) }
            when (val result = profileRepository.buyAvatarSlot()) {
                is ApiResult.Success -> {
                    _editState.update { it.copy(isSaving = false) }
                    _profileState.update { it.copy(profile = result.data) }
                }
                is ApiResult.Error -> _editState.update {
                    it.copy(isSaving = false, error = result.message)
                }
            }
        }
    }

    /**
     * The form is snapshotted before launching, so edits made during the request are not sent.
     * Blank text fields are passed as null, but email is always passed as it stands, even when
     * empty. Success sets saved, which stays true until resetEditState.
     */
    fun saveProfile() {
        val s = _editState.value
        viewModelScope.launch {
            _editState.update { it.copy(isSaving = true, error = null) }
            when (val result = profileRepository.updateProfile(
                displayName = s.displayName.takeIf { v -> v.isNotBlank() },
                avatarKey = s.avatarKey.takeIf { v -> v.isNotBlank() },
                city = s.city.takeIf { v -> v.isNotBlank() },
                school = s.school.takeIf { v -> v.isNotBlank() },
                className = s.className.takeIf { v -> v.isNotBlank() },
                email = s.email,
            )) {
                is ApiResult.Success -> {
                    _editState.update { it.copy(isSaving = false, saved = true) }
                    _profileState.update { it.copy(profile = result.data) }
                }
                is ApiResult.Error -> _editState.update {
                    it.copy(isSaving = false, error = result.message)
                }
            }
        }
    }

    /**
     * Restores defaults, including initialized = false, so the next initEditState reseeds from
     * whatever profile is current.
     */
    fun resetEditState() {
        _editState.value = EditProfileUiState()
    }

    /**
     * Sends only the given name, without reading the edit form; progress and errors are reported
     * through profileState rather than editState.
     */
    fun updateAndSaveDisplayName(name: String) {
        viewModelScope.launch {
            _profileState.update { it.copy(isLoading = true, error = null) }
            when (val result = profileRepository.updateProfile(displayName = name)) {
                is ApiResult.Success -> _profileState.update {
                    it.copy(isLoading = false, profile = result.data)
                }
                is ApiResult.Error -> _profileState.update {
                    it.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    /**
     * Same flow as updateAndSaveDisplayName, but with a fixed display name literal instead of user
     * input.
     */
    fun skipUsernameSetup() {
        viewModelScope.launch {
            _profileState.update { it.copy(isLoading = true, error = null) }
            when (val result = profileRepository.updateProfile(displayName = "بازیکن")) {
                is ApiResult.Success -> _profileState.update {
                    it.copy(isLoading = false, profile = result.data)
                }
                is ApiResult.Error -> _profileState.update {
                    it.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    /**
     * On failure the previously loaded grades are kept beside the error.
     */
    fun loadGrades() {
        viewModelScope.launch {
            _gradeState.update { it.copy(isLoading = true, error = null) }
            when (val result = profileRepository.getGrades()) {
                is ApiResult.Success -> _gradeState.update {
                    it.copy(isLoading = false, grades = result.data)
                }
                is ApiResult.Error -> _gradeState.update {
                    it.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    /**
     * onDone runs only on success, after the returned profile has been stored; on failure only the
     * grade picker's error is set.
     */
    fun setGrade(gradeId: String, onDone: () -> Unit) {
        viewModelScope.launch {
            _gradeState.update { it.copy(isSaving = true, error = null) }
            when (val result = profileRepository.setGrade(gradeId)) {
                is ApiResult.Success -> {
                    _gradeState.update { it.copy(isSaving = false) }
                    _profileState.update { it.copy(profile = result.data) }
                    onDone()
                }
                is ApiResult.Error -> _gradeState.update {
                    it.copy(isSaving = false, error = result.message)
                }
            }
        }
    }

    /**
     * Copies the class fields from the response and leaves members, chat, invites and notice
     * untouched. The follow-up loads run as separate coroutines, so isLoading is already false
     * before members, chat or invites arrive.
     */
    fun loadClassInfo() {
        viewModelScope.launch {
            _classInfoState.update { it.copy(isLoading = true, error = null) }
            when (val result = profileRepository.getClassInfo()) {
                is ApiResult.Success -> {
                    val d = result.data
                    _classInfoState.update {
                        it.copy(
                            isLoading = false,
                            memberCount = d.memberCount,
                            className = d.className,
                            classCode = d.classCode,
                            school = d.school,
                            city = d.city,
                            isAdmin = d.isAdmin,
                            createCost = d.createCost,
                            adminName = d.adminName,
                            avatarKey = d.avatarKey,
                        )
                    }
                    // عضو کلاس: اعضا و چت را لود کن
                    if (d.classCode != null) {
                        loadClassMembers()
                        loadClassChat()
                    } else {
                        // غیرعضو: دعوت‌های کلاس را نشان بده
                        loadClassInvites()
                    }
                }
                is ApiResult.Error -> _classInfoState.update {
                    it.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    /**
     * No loading flag is set. On success the code is stored, then class info and profile reload in
     * parallel coroutines; a failure shows as the class panel error.
     */
    fun generateClassCode() {
        viewModelScope.launch {
            when (val result = profileRepository.generateClassCode()) {
                is ApiResult.Success -> {
                    _generatedClassCode.value = result.data
                    loadClassInfo()
                    loadProfile()
                }
                is ApiResult.Error -> _classInfoState.update { it.copy(error = result.message) }
            }
        }
    }

    /**
     * isLoading is cleared here only on failure; on success it stays true until the loadClassInfo
     * launched below finishes.
     */
    fun joinClass(classCode: String) {
        viewModelScope.launch {
            _classInfoState.update { it.copy(isLoading = true, error = null) }
            when (val result = profileRepository.joinClass(classCode)) {
                is ApiResult.Success -> {
                    _profileState.update { it.copy(profile = result.data) }
                    loadClassInfo()
                }
                is ApiResult.Error -> _classInfoState.update {
                    it.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    /**
     * The invite list is replaced as a whole on success; on failure the previous list stays.
     */
    fun loadClassInvites() {
        viewModelScope.launch {
            when (val result = profileRepository.classInvites()) {
                is ApiResult.Success -> _classInfoState.update { it.copy(invites = result.data) }
                else -> Unit // errors are ignored
            }
        }
    }

    /**
     * respondingInvite allows one response at a time: while it holds any id, further calls return
     * immediately. On success the answered invite is removed locally by id instead of refetching
     * the list, and a notice chosen by accept is shown.
     */
    fun respondClassInvite(inviteId: String, accept: Boolean) {
        if (_classInfoState.value.respondingInvite != null) return
        viewModelScope.launch {
            _classInfoState.update { it.copy(respondingInvite = inviteId, error = null) }
            when (val result = profileRepository.respondClassInvite(inviteId, accept)) {
                is ApiResult.Success -> {
                    _classInfoState.update { state ->
                        state.copy(
                            respondingInvite = null,
                            invites = state.invites.filterNot { it.id == inviteId },
                            notice = if (accept) "به کلاس پیوستی!" else "دعوت رد شد",
                        )
                    }
                    // پذیرش: کاربر حالا عضو کلاس است → پروفایل و پنل کلاس را بازخوانی کن
                    if (accept) {
                        loadProfile()
                        loadClassInfo()
                    }
                }
                is ApiResult.Error -> _classInfoState.update {
                    it.copy(respondingInvite = null, error = result.message)
                }
            }
        }
    }

    /**
     * Replaces only the member list; memberCount is left as loadClassInfo set it.
     */
    fun loadClassMembers() {
        viewModelScope.launch {
            when (val result = profileRepository.getClassMembers()) {
                is ApiResult.Success -> _classInfoState.update { it.copy(members = result.data) }
                is ApiResult.Error -> _classInfoState.update { it.copy(error = result.message) }
            }
        }
    }

    /**
     * The server returns the remaining members, and memberCount is derived from that list's size.
     * For example, 5 members with one removed gives a list of 4 and memberCount 4.
     */
    fun removeClassMember(memberId: String) {
        viewModelScope.launch {
            when (val result = profileRepository.removeClassMember(memberId)) {
                is ApiResult.Success -> _classInfoState.update {
                    it.copy(members = result.data, memberCount = result.data.size, notice = "عضو حذف شد")
                }
                is ApiResult.Error -> _classInfoState.update { it.copy(error = result.message) }
            }
        }
    }

    /**
     * Only className is taken from the response; the profile is reloaded as well, since it also
     * carries the class name.
     */
    fun renameClass(name: String) {
        viewModelScope.launch {
            when (val result = profileRepository.renameClass(name)) {
                is ApiResult.Success -> {
                    _classInfoState.update { it.copy(className = result.data.className, notice = "نام کلاس عوض شد") }
                    loadProfile()
                }
                is ApiResult.Error -> _classInfoState.update { it.copy(error = result.message) }
            }
        }
    }

    /**
     * A null key is passed straight to the repository; the panel takes the avatar key from the
     * response, not from the argument.
     */
    fun setClassAvatar(avatarKey: String?) {
        viewModelScope.launch {
            when (val result = profileRepository.setClassAvatar(avatarKey)) {
                is ApiResult.Success -> _classInfoState.update {
                    it.copy(avatarKey = result.data.avatarKey, notice = "تصویر کلاس عوض شد")
                }
                is ApiResult.Error -> _classInfoState.update { it.copy(error = result.message) }
            }
        }
    }

    /**
     * The panel is reset to defaults before reloading, so the old class's members, chat and fields
     * do not stay visible; if the server then reports no class code, loadClassInfo loads invites
     * instead.
     */
    fun leaveClass() {
        viewModelScope.launch {
            when (val result = profileRepository.leaveClass()) {
                is ApiResult.Success -> {
                    _profileState.update { it.copy(profile = result.data) }
                    _classInfoState.value = ClassInfoUiState()
                    loadClassInfo()
                }
                is ApiResult.Error -> _classInfoState.update { it.copy(error = result.message) }
            }
        }
    }

    /**
     * Same reset as leaveClass, but the fresh state carries a notice. The notice survives the
     * reload because loadClassInfo never touches notice.
     */
    fun deleteClass() {
        viewModelScope.launch {
            when (val result = profileRepository.deleteClass()) {
                is ApiResult.Success -> {
                    _profileState.update { it.copy(profile = result.data) }
                    _classInfoState.value = ClassInfoUiState(notice = "کلاس حذف شد")
                    loadClassInfo()
                }
                is ApiResult.Error -> _classInfoState.update { it.copy(error = result.message) }
            }
        }
    }

    /**
     * With after == null the chat is replaced; otherwise new messages are appended, skipping any
     * whose id is already present. Example: ids [1, 2, 3] plus a reply of [3, 4] gives [1, 2, 3,
     * 4].
     */
    fun loadClassChat(after: String? = null) {
        viewModelScope.launch {
            when (val result = profileRepository.classChat(after)) {
                is ApiResult.Success -> _classInfoState.update { state ->
                    if (after == null) state.copy(chat = result.data)
                    else {
                        // A set makes each membership check constant time instead of a scan of the
                        // whole chat per new message.
                        val seen = state.chat.map { it.id }.toSet()
                        state.copy(chat = state.chat + result.data.filter { it.id !in seen })
                    }
                }
                else -> Unit // errors are ignored
            }
        }
    }

    /**
     * Whitespace-only text is dropped, as is any send while another is in flight. Success replaces
     * the chat with the list the server returns, not an append.
     */
    fun sendClassChat(text: String) {
        val clean = text.trim()
        if (clean.isEmpty() || _classInfoState.value.sending) return
        viewModelScope.launch {
            _classInfoState.update { it.copy(sending = true, error = null) }
            when (val result = profileRepository.postClassChat(clean)) {
                is ApiResult.Success -> _classInfoState.update { it.copy(chat = result.data, sending = false) }
                is ApiResult.Error -> _classInfoState.update { it.copy(sending = false, error = result.message) }
            }
        }
    }

    /**
     * Clears both notice and error, so one dismissal hides whichever message is showing.
     */
    fun clearClassNotice() {
        _classInfoState.update { it.copy(notice = null, error = null) }
    }

    /**
     * On failure the previous entries are kept next to the error.
     */
    fun loadClassLeaderboard() {
        viewModelScope.launch {
            _classLeaderboardState.update { it.copy(isLoading = true, error = null) }
            when (val result = profileRepository.getClassLeaderboard()) {
                is ApiResult.Success -> _classLeaderboardState.update {
                    it.copy(isLoading = false, entries = result.data)
                }
                is ApiResult.Error -> _classLeaderboardState.update {
                    it.copy(isLoading = false, error = result.message)
                }
            }
        }
    }

    /**
     * isLoggingOut is set but never cleared in this class, and the result of authRepository.logout
     * is not examined.
     */
    fun logout() {
        viewModelScope.launch {
            _profileState.update { it.copy(isLoggingOut = true) }
            authRepository.logout()
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Reads the Application from the creation extras and casts it to MyApp; the cast
                // throws ClassCastException if the application is some other class.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as MyApp
                ProfileViewModel(
                    profileRepository = app.serviceLocator.profileRepository,
                    authRepository = app.serviceLocator.authRepository,
                )
            }
        }
    }
}
