package app.content

import app.focus.j_2
import app.focus.o_2

/**
 * Focus properties for two requesters. Modes 2 and 3 always set both;
 * every other mode sets only the requesters that are present.
 */
class FocusPropertiesLinker(
    private val mode: Int,
    private val cancelFocus: o_2?,
    private val exitFocus: o_2?
) : (j_2) -> Unit {
    override fun invoke(properties: j_2) {
        when (mode) {
            // Modes 2 and 3 pass both requesters even when null. Other modes skip any that are
            // null.
            2, 3 -> {
                properties.e(cancelFocus)
                properties.b(exitFocus)
            }
            else -> {
                cancelFocus?.let { properties.a(it) }
                exitFocus?.let { properties.h(it) }
            }
        }
    }
}
