/*
 * Holds three text lines as an immutable data class value.
 */
package app.player.ui

data class SportEventMessageDialogState(
    val line1: String,
    val line2: String,
    val line3: String
)
