/*
 * Immutable lower and upper values of one type, covariant in T.
 */
package app.types

data class ApproximationBounds<out T>(val lower: T, val upper: T)
