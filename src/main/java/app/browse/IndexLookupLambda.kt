/*
 * Implements a one-argument function over a list index that reads items[idx], discards the value
 * and returns null for every kind. All 27 branches, kinds 0 through 25 plus else, do exactly the
 * same thing, so kind never changes the result. The only observable effect is the index read
 * itself, which throws IndexOutOfBoundsException when idx is negative or not less than items.size.
 */
package app.browse

import kotlin.jvm.internal.Lambda

/**
 * Reads the item at the given index and always yields null.
 */
private class IndexLookupLambda(
    private val kind: Int,
    private val items: List<Any?>,
) :
    Lambda<Any?>(1),
    Function1<Int, Any?> {
    /**
     * Lambda is given arity 1 to match this single Int parameter. For a three-item list, idx 2
     * yields null and idx 3 throws.
     */
    override fun invoke(idx: Int): Any? =
        when (kind) {
            0 -> {
                // The value read is not used; the read only requires idx to be in range.
                items[idx]
                null
            }
            1 -> {
                items[idx]
                null
            }
            2 -> {
                items[idx]
                null
            }
            3 -> {
                items[idx]
                null
            }
            4 -> {
                items[idx]
                null
            }
            5 -> {
                items[idx]
                null
            }
            6 -> {
                items[idx]
                null
            }
            7 -> {
                items[idx]
                null
            }
            8 -> {
                items[idx]
                null
            }
            9 -> {
                items[idx]
                null
            }
            10 -> {
                items[idx]
                null
            }
            11 -> {
                items[idx]
                null
            }
            12 -> {
                items[idx]
                null
            }
            13 -> {
                items[idx]
                null
            }
            14 -> {
                items[idx]
                null
            }
            15 -> {
                items[idx]
                null
            }
            16 -> {
                items[idx]
                null
            }
            17 -> {
                items[idx]
                null
            }
            18 -> {
                items[idx]
                null
            }
            19 -> {
                items[idx]
                null
            }
            20 -> {
                items[idx]
                null
            }
            21 -> {
                items[idx]
                null
            }
            22 -> {
                items[idx]
                null
            }
            23 -> {
                items[idx]
                null
            }
            24 -> {
                items[idx]
                null
            }
            25 -> {
                items[idx]
                null
            }
            else -> {
                items[idx]
                null
            }
        }
}
