package com.drareza.network

/**
 * Exception thrown for API errors
 */
class ApiException(val statusCode: Int, message: String, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * Delegates to the companion so a raw status code can be classified without building an
     * exception.
     */
    fun isBenign(): Boolean = isBenignStatus(statusCode)

    companion object {
        /**
         * Statuses treated as benign: `451` (or `-451`), statuses the retry policy
         * considers retryable, and any `5xx`.
         */
        fun isBenignStatus(statusCode: Int): Boolean =
            statusCode == 451 ||
                statusCode == -451 ||
                GetRetryPolicy.isRetryableStatus(statusCode) ||
                statusCode in 500..599
    }
}
