/*
 * Immutable favorite entry whose addedAt defaults to the creation time in epoch milliseconds.
 */
package com.drareza.data.repository

data class FavoriteContent(
    val id: String,
    val type: String,
    val name: String,
    val imageUrl: String?,
    val addedAt: Long = System.currentTimeMillis()
)
