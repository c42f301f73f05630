/*
 * Pairs a slug with its display label, compared by value.
 */
package app.browse

data class BrowseChip(val slug: String, val label: String)
