/*
 * Serves a rail either as a popUpTo options block or as a per-position key function, depending on
 * type. Type 0 configures a NavOptionsBuilder. Other types look up items[position] and build a
 * string key prefixed with "r" plus the rail index, so equal content in different rails still gets
 * distinct keys.
 */
package app.navigation2

import androidx.navigation.NavOptionsBuilder

class RailNavAction(
    private val items: List<*>,
    private val index: Int,
    private val type: Int,
    ) : (Any?) -> Any? {

    /**
     * Takes its arguments in a different order and always creates a type-0 instance.
     */
    constructor(index: Int, items: List<*>) : this(items, index, 0)

    override fun invoke(p0: Any?): Any? {
        // Type 0 treats p0 as a NavOptionsBuilder. The other types treat it as an item position, and a
        // position out of range throws.
        return when (type) {
            0 -> {
                val navigateScope = p0 as NavOptionsBuilder
                // Index 0 pops up to destination id 0. Any other index pops up to the route named
                // by the first item, which must be a String, and an empty list throws.
                if (index == 0) {
                    navigateScope.popUpTo(0) { NumberParser(19)(this) }
                } else {
                    navigateScope.popUpTo(items.first() as String) { NumberParser(20)(this) }
                }
            }
            1 -> {
                val index1 = p0 as Int
                val item = items[index1]
                val stableId: String = when (item) {
                    is com.drareza.data.model.VodMovie -> {
                        // The key falls back to tmdbId only when streamId is empty. A
                        // whitespace-only streamId is kept, fails the isNotBlank check and drops
                        // to the positional key. For example, rail 2 with tmdbId "77" gives
                        // "r2_m_77", and with no ids at position 4 it gives "r2_mi4".
                        val key = item.streamId.takeIf { it.isNotEmpty() }
                            ?: item.tmdbId ?: ""
                        if (key.isNotBlank()) "r${index}_m_$key" else "r${index}_mi$index1"
                    }
                    is com.drareza.data.model.SeriesItem -> {
                        val key = item.seriesId.takeIf { it.isNotEmpty() }
                            ?: item.tmdbId ?: ""
                        if (key.isNotBlank()) "r${index}_s_$key" else "r${index}_si$index1"
                    }
                    is com.drareza.data.model.VodRailItem -> {
                        val key = item.id.takeIf { it.isNotBlank() }
                        // Rail items include their type in the key, for example "r1_v_movie_9", so
                        // items with the same id but different types stay distinct.
                        if (key != null) "r${index}_v_${item.type}_$key" else "r${index}_vi$index1"
                    }
                    else -> "r${index}_i$index1"
                }
                stableId
            }
            2 -> {
                val index2 = p0 as Int
                val item = items[index2]
                // Type 2 recognises only movies and rail items, so a SeriesItem here gets the
                // generic positional key.
                val stableId: String = when (item) {
                    is com.drareza.data.model.VodMovie -> {
                        val key = item.streamId.takeIf { it.isNotEmpty() }
                            ?: item.tmdbId ?: ""
                        if (key.isNotBlank()) "r${index}_m_$key" else "r${index}_mi$index2"
                    }
                    is com.drareza.data.model.VodRailItem -> {
                        val key = item.id.takeIf { it.isNotBlank() }
                        if (key != null) "r${index}_v_${item.type}_$key" else "r${index}_vi$index2"
                    }
                    else -> "r${index}_i$index2"
                }
                stableId
            }
            else -> {
                val index3 = p0 as Int
                val item = items[index3]
                // Any type other than 0–2 recognises only series and rail items, so a VodMovie
                // here gets the generic positional key.
                val stableId: String = when (item) {
                    is com.drareza.data.model.SeriesItem -> {
                        val key = item.seriesId.takeIf { it.isNotEmpty() }
                            ?: item.tmdbId ?: ""
                        if (key.isNotBlank()) "r${index}_s_$key" else "r${index}_si$index3"
                    }
                    is com.drareza.data.model.VodRailItem -> {
                        val key = item.id.takeIf { it.isNotBlank() }
                        if (key != null) "r${index}_v_${item.type}_$key" else "r${index}_vi$index3"
                    }
                    else -> "r${index}_i$index3"
                }
                stableId
            }
        }
    }
}
