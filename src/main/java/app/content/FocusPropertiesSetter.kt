package app.content

import app.focus.j_2
import app.focus.o_2

/**
 * Focus properties setter; the mode picks which property receives the requester.
 */
class FocusPropertiesSetter(
    private val requester: o_2?,
    private val mode: Int
) : (j_2) -> Unit {
    override fun invoke(properties: j_2) {
        // Modes 1 and 4 share a property, as do 2 and 3. Any unlisted mode behaves like mode 0.
        when (mode) {
            0 -> properties.h(requester)
            1, 4 -> properties.b(requester)
            2, 3 -> properties.e(requester)
            else -> properties.h(requester)
        }
    }
}
