/*
 * Carries the text of one chip and a flag marking it as accented.
 */
package app.content

data class InfoChipData(
    val text: String,
    val accent: Boolean
)
