/*
 * Fetches the grade, subject, course and course-tree catalogue from ApiService, wrapping each call
 * in safeApiCall so callers get an ApiResult.
 */
package com.lorvilia.game.data.repository

import com.lorvilia.game.data.api.ApiResult
import com.lorvilia.game.data.api.ApiService
import com.lorvilia.game.data.api.safeApiCall
import com.lorvilia.game.data.model.Course
import com.lorvilia.game.data.model.CourseTree
import com.lorvilia.game.data.model.Grade
import com.lorvilia.game.data.model.Subject

class ContentRepository(private val api: ApiService) {
    suspend fun grades(): ApiResult<List<Grade>> = safeApiCall { api.getGrades() }
    suspend fun subjects(): ApiResult<List<Subject>> = safeApiCall { api.getSubjects() }
    /**
     * Courses are looked up by grade id and the tree by course id; neither id is checked before
     * the call.
     */
    suspend fun courses(gradeId: String): ApiResult<List<Course>> =
        safeApiCall { api.getCourses(gradeId) }
    suspend fun courseTree(courseId: String): ApiResult<CourseTree> =
        safeApiCall { api.getCourseTree(courseId) }
}
