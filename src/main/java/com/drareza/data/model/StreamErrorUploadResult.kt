/*
 * Pairs an HTTP status with raw body, parsed response and error message.
 */
package com.drareza.data.model

data class StreamErrorUploadResult(
        val httpStatus: Int,
        val rawBody: String?,
        val response: AcsStreamErrorResponse?,
        val errorMessage: String? = null
)
