/*
 * Wraps each ApiService call for the profile, class membership, invites, class chat, grades, gem
 * sinks, avatar purchases and uploads, and school and class lookups in safeApiCall, so every
 * method returns an ApiResult. Most methods only pack their arguments into a request model and
 * hand the result back unchanged. generateClassCode instead receives raw JSON and passes it to
 * extractClassCode, which tries the keys in CLASS_CODE_KEYS. uploadCustomAvatar builds a multipart
 * part before the call. The only state held is the injected apiService, so this class needs no
 * particular order of calls.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.ClassAvatarRequest
import com.lorvilia.game.data.model.ClassChatRequest
import com.lorvilia.game.data.model.ClassInfo
import com.lorvilia.game.data.model.ClassInviteRequest
import com.lorvilia.game.data.model.ClassInviteResult
import com.lorvilia.game.data.model.ClassInviteView
import com.lorvilia.game.data.model.ClassLeaderboardEntry
import com.lorvilia.game.data.model.ClassMember
import com.lorvilia.game.data.model.ClassMessage
import com.lorvilia.game.data.model.GemSinks
import com.lorvilia.game.data.model.Grade
import com.lorvilia.game.data.model.JoinClassRequest
import com.lorvilia.game.data.model.Profile
import com.lorvilia.game.data.model.PurchaseAvatarRequest
import com.lorvilia.game.data.model.RenameClassRequest
import com.lorvilia.game.data.model.RespondClassInviteRequest
import com.lorvilia.game.data.model.SetGradeRequest
import com.lorvilia.game.data.model.UnlockReactionRequest
import com.lorvilia.game.data.model.UpdateProfileRequest
import com.google.gson.JsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * پروفایل، کلاس و معلومات مدرسه. همه فراخوانی‌ها از طریق [safeApiCall].
 */
class ProfileRepository(private val apiService: ApiService) {

    suspend fun getProfile(): ApiResult<Profile> = safeApiCall { apiService.getProfile() }

    /**
     * Every field defaults to null and is passed by position into UpdateProfileRequest, so the
     * order of these parameters must stay in line with that constructor's parameter order.
     */
    suspend fun updateProfile(
        displayName: String? = null,
        avatarKey: String? = null,
        city: String? = null,
        school: String? = null,
        className: String? = null,
        email: String? = null,
    ): ApiResult<Profile> =
        safeApiCall {
            apiService.updateProfile(
                UpdateProfileRequest(displayName, avatarKey, city, school, className, email),
            )
        }

    suspend fun purchaseAvatar(avatarId: String): ApiResult<Profile> =
        safeApiCall { apiService.purchaseAvatar(PurchaseAvatarRequest(avatarId)) }

    /** کد کلاس را می‌گیرد. پاسخ می‌تواند هر یک از شکل‌های ({code|classCode|class_code|value}) را داشته باشد؛
     * اینجا یک رشتهٔ خالص بیرون می‌دهیم و اگر پاسخ نامعتبر بود Error. */
    suspend fun generateClassCode(): ApiResult<String> {
        // The response comes back as a raw JsonElement rather than a model, because the code may
        // arrive as a bare string or inside one of several object keys.
        val result = safeApiCall { apiService.generateClassCode() }
        // An Error from the network layer is passed through untouched; only a Success goes on to
        // the parsing step.
        return when (result) {
            is ApiResult.Error -> result
            is ApiResult.Success -> {
                val code = extractClassCode(result.data)
                // A call that succeeded but yields no usable code becomes an Error carrying the
                // message "invalid response from server". A caller therefore never gets a Success
                // holding a blank code.
                if (code != null) ApiResult.Success(code)
                else ApiResult.Error(message = "پاسخ نامعتبر از سرور")
            }
        }
    }

    suspend fun joinClass(classCode: String): ApiResult<Profile> =
        safeApiCall { apiService.joinClass(JoinClassRequest(classCode)) }

    suspend fun getClassInfo(): ApiResult<ClassInfo> = safeApiCall { apiService.getClassInfo() }

    suspend fun getClassLeaderboard(): ApiResult<List<ClassLeaderboardEntry>> =
        safeApiCall { apiService.getClassLeaderboard() }

    suspend fun getClassMembers(): ApiResult<List<ClassMember>> =
        safeApiCall { apiService.getClassMembers() }

    /** عضوی را از کلاس حذف می‌کند و فهرست اعضا را برمی‌گرداند. */
    suspend fun removeClassMember(memberId: String): ApiResult<List<ClassMember>> =
        safeApiCall { apiService.removeClassMember(memberId) }

    /** نام کلاس را تغییر می‌دهد. */
    suspend fun renameClass(className: String): ApiResult<ClassInfo> =
        safeApiCall { apiService.renameClass(RenameClassRequest(className)) }

    suspend fun setClassAvatar(avatarKey: String?): ApiResult<ClassInfo> =
        safeApiCall { apiService.setClassAvatar(ClassAvatarRequest(avatarKey)) }

    /** از کلاس خارج می‌شود. */
    suspend fun leaveClass(): ApiResult<Profile> = safeApiCall { apiService.leaveClass() }

    /** کلاس را حذف می‌کند. */
    suspend fun deleteClass(): ApiResult<Profile> = safeApiCall { apiService.deleteClass() }

    suspend fun inviteToClass(userId: String): ApiResult<ClassInviteResult> =
        safeApiCall { apiService.inviteToClass(ClassInviteRequest(userId)) }

    suspend fun classInvites(): ApiResult<List<ClassInviteView>> =
        safeApiCall { apiService.classInvites() }

    /**
     * The invite id travels separately from the body, and only the accept flag is wrapped in
     * RespondClassInviteRequest.
     */
    suspend fun respondClassInvite(id: String, accept: Boolean): ApiResult<ClassInviteResult> =
        safeApiCall { apiService.respondClassInvite(id, RespondClassInviteRequest(accept)) }

    /**
     * The after value is handed to the API exactly as given, and it is null when the caller leaves
     * it out.
     */
    suspend fun classChat(after: String? = null): ApiResult<List<ClassMessage>> =
        safeApiCall { apiService.classChat(after) }

    suspend fun postClassChat(text: String): ApiResult<List<ClassMessage>> =
        safeApiCall { apiService.postClassChat(ClassChatRequest(text)) }

    suspend fun setGrade(gradeId: String): ApiResult<Profile> =
        safeApiCall { apiService.setGrade(SetGradeRequest(gradeId)) }

    suspend fun getGrades(): ApiResult<List<Grade>> = safeApiCall { apiService.getGrades() }

    /** قفسهٔ جم. */
    suspend fun gemSinks(): ApiResult<GemSinks> = safeApiCall { apiService.gemSinks() }

    /** واکنش یک پیام را باز می‌کند؛ پروفایل به‌روز را برمی‌گرداند. */
    suspend fun unlockReaction(messageId: String): ApiResult<Profile> =
        safeApiCall { apiService.unlockReaction(UnlockReactionRequest(messageId)) }

    /** اسلات آواتار جدید می‌خرد. */
    suspend fun buyAvatarSlot(): ApiResult<Profile> = safeApiCall { apiService.buyAvatarSlot() }

    /** تصویر آواتار سفارشی را آپلود می‌کند؛ پسوند نام فایل از روی [mime] انتخاب می‌شود. */
    suspend fun uploadCustomAvatar(bytes: ByteArray, mime: String = "image/jpeg"): ApiResult<Profile> {
        // Any MIME type other than png or webp falls back to the jpg extension, while the request
        // body still uses the given mime. For example, "image/gif" is sent as avatar.jpg with
        // content type image/gif.
        val ext = when (mime) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> "jpg"
        }
        // The form field is named "file" and the file name is always "avatar." followed by the
        // chosen extension.
        val part = MultipartBody.Part.createFormData(
            "file",
            "avatar.$ext",
            bytes.toRequestBody(mime.toMediaType()),
        )
        return safeApiCall { apiService.uploadCustomAvatar(part) }
    }

    suspend fun schools(city: String): ApiResult<List<String>> = safeApiCall { apiService.schools(city) }

    suspend fun classes(city: String, school: String): ApiResult<List<String>> =
        safeApiCall { apiService.classes(city, school) }

    /** کد کلاس را از هر شکل پاسخ احتمالی بیرون می‌کشد. */
    private fun extractClassCode(element: JsonElement?): String? {
        // Both a Kotlin null and a JSON null give no code.
        if (element == null || element.isJsonNull) return null
        val text = when {
            // For a numeric primitive, asString gives its text form, so a response of 1234 yields
            // "1234".
            element.isJsonPrimitive -> element.asString
            element.isJsonObject -> {
                val obj = element.asJsonObject
                // Keys are tried in list order and the first one holding a primitive wins. A key
                // whose value is an object, an array or JSON null is skipped. For example,
                // {"code": {}, "classCode": "AB12"} yields "AB12".
                CLASS_CODE_KEYS.firstNotNullOfOrNull { key ->
                    obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString
                }
            }
            else -> null
        }
        // Surrounding whitespace is removed, and a result left empty becomes null. So " AB12 "
        // gives "AB12", while "   " gives null and leads generateClassCode to return an Error.
        return text?.trim()?.takeIf { it.isNotEmpty() }
    }

    private companion object {
        /**
         * The order of this list sets the priority when a response holds more than one of these
         * keys.
         */
        private val CLASS_CODE_KEYS = listOf("code", "classCode", "class_code", "value")
    }
}
