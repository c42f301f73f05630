/*
 * Holds one peek result: a display name, optional toast text and reason, and a hideFav flag.
 */
package com.drareza.ui.screens.player

data class MintPeek(
    val hideFav: Boolean,
    val reason: String?,
    val toast: String?,
    val name: String,
)
