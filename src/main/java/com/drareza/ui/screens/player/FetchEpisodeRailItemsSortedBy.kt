/*
 * Orders Season elements by seasonNumber in ascending order; any element that is not a Season
 * fails the cast.
 */
package com.drareza.ui.screens.player

import com.drareza.data.model.Season
import java.util.Comparator

internal class FetchEpisodeRailItemsSortedBy<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val selector1 = (o1 as Season).seasonNumber
            val selector2 = (o2 as Season).seasonNumber
            return compareValues(selector1, selector2)
        }
    }
