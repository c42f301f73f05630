/*
 * Orders map entries by Int value in descending order, by reading o2 as the first selector and o1
 * as the second.
 */
package com.drareza.ui.screens.player

import java.util.Comparator

internal class EncodeRestartReasonsSortedByDescending<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val selector1 = (o2 as Map.Entry<*, Int>).value
            val selector2 = (o1 as Map.Entry<*, Int>).value
            return compareValues(selector1, selector2)
        }
    }
