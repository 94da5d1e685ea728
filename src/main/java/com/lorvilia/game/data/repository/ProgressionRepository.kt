/*
 * Wraps the course-progress endpoints of ApiService, passing each through safeApiCall so results
 * arrive as ApiResult. It keeps no state and adds no checks of its own.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.CourseEnrollment
import com.lorvilia.game.data.model.EnrollRequest
import com.lorvilia.game.data.model.ProgressGapResult
import com.lorvilia.game.data.model.StepNode

/**
 * Progress through a course — enrollment, the step map, the gap check.
 */
class ProgressionRepository(private val api: ApiService) {

    /**
     * Sends the course id inside an EnrollRequest.
     */
    suspend fun enroll(courseId: String): ApiResult<CourseEnrollment> =
        safeApiCall { api.enroll(EnrollRequest(courseId)) }

    /**
     * Returns the step map for one course as a flat list of StepNode.
     */
    suspend fun map(courseId: String): ApiResult<List<StepNode>> =
        safeApiCall { api.getMap(courseId) }

    /**
     * Unlike enroll and map, this takes no course id.
     */
    suspend fun progressGap(): ApiResult<ProgressGapResult> =
        safeApiCall { api.progressGap() }
}
