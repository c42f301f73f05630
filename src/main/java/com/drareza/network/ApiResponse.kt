package com.drareza.network

/**
 * Raw API response: status code, body and headers
 */
data class ApiResponse(
    val statusCode: Int,
    val body: String,
    val headers: Map<String, List<String>> = emptyMap()
) {
    /**
     * Only 2xx counts as success; redirects (3xx) do not.
     */
    val isSuccessful: Boolean
        get() = statusCode in 200..299
}
