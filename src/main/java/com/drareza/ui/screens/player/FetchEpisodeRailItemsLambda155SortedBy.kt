/*
 * Orders Episode elements by episodeNum in ascending order; any element that is not an Episode
 * fails the cast and throws ClassCastException.
 */
package com.drareza.ui.screens.player

import com.drareza.data.model.Episode
import java.util.Comparator

internal class FetchEpisodeRailItemsLambda155SortedBy<T> : Comparator<T> {
                    override fun compare(o1: T, o2: T): Int {
                        val selector1 = (o1 as Episode).episodeNum
                        val selector2 = (o2 as Episode).episodeNum
                        return compareValues(selector1, selector2)
                    }
                }
