/*
 * Orders o_2 elements by their g field, with compareValues putting null values before non-null
 * ones.
 */
package com.drareza.ui.screens.player

import s3.o_2
import java.util.Comparator

internal class ApplyFrameRateMatchCompareBy<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val selector1 = (o1 as o_2<*, *, *>).g as Comparable<*>?
            val selector2 = (o2 as o_2<*, *, *>).g as Comparable<*>?
            return compareValues(selector1, selector2)
        }
    }
