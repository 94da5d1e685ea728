/*
 * Holds only the phone string as the body of an OTP request.
 */
package com.lorvilia.game.data.model

data class RequestOtpRequest(val phone: String)
