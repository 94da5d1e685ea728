/*
 * Wraps one step identifier as the payload of a content request.
 */
package com.lorvilia.game.data.model

data class ContentRequestBody(val stepId: String)
