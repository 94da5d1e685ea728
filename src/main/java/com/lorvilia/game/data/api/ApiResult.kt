package com.lorvilia.game.data.api

import com.google.gson.Gson
import com.lorvilia.game.data.model.ApiErrorResponse
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response

/**
 * Outcome of one server call: the body, or a message to show with the HTTP status (null when the
 * server could not be reached).
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val message: String, val statusCode: Int? = null) : ApiResult<Nothing>()
}

/**
 * Runs one Retrofit call. A non-2xx reply becomes [ApiResult.Error] with the server's message and
 * status; a failure to reach the server becomes an error with no status. Cancellation propagates.
 */
suspend fun <T> safeApiCall(call: suspend () -> Response<T>): ApiResult<T> = try {
    val response = call()
    if (response.isSuccessful) {
        // A 204 (or any empty body) only fits a Unit call; it is returned as Unit.
        @Suppress("UNCHECKED_CAST")
        ApiResult.Success(response.body() ?: Unit as T)
    } else {
        ApiResult.Error(errorMessage(response.errorBody()?.string()), response.code())
    }
} catch (e: CancellationException) {
    throw e
} catch (e: IOException) {
    ApiResult.Error("اتصال به سرور برقرار نشد")
} catch (e: RuntimeException) {
    ApiResult.Error("پاسخ نامعتبر از سرور")
}

/** The server's message (a string, or a list of strings), else a default. */
private fun errorMessage(body: String?): String {
    val parsed = runCatching { Gson().fromJson(body, ApiErrorResponse::class.java) }.getOrNull()
    val text = when (val m = parsed?.message) {
        is String -> m
        is List<*> -> m.joinToString("\n")
        else -> null
    }
    return text?.takeIf { it.isNotBlank() } ?: "خطای سرور"
}
