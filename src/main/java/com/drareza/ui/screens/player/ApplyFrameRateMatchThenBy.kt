/*
 * Defers to the wrapped comparator and, only when it reports a tie, orders by the h field of o_2,
 * with nulls first.
 */
package com.drareza.ui.screens.player

import s3.o_2
import java.util.Comparator

internal class ApplyFrameRateMatchThenBy<T>(
        private val thisBy: Comparator<T>,
    ) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val result = thisBy.compare(o1, o2)
            if (result != 0) return result
            val selector1 = (o1 as o_2<*, *, *>).h as Comparable<*>?
            val selector2 = (o2 as o_2<*, *, *>).h as Comparable<*>?
            return compareValues(selector1, selector2)
        }
    }
