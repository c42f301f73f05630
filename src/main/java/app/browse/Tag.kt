/*
 * Defines a navigation key that carries a single slug string.
 */
package app.browse

data class Tag(val slug: String) : NavKey
