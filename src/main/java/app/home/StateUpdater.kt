/*
 * Turns one MutableState into a one-argument callback whose behaviour depends on selector.
 * Selectors 1, 19, 20 and 23 store the argument cast to a fixed type, and 2 sets false once focus
 * is held. Selector 3 builds a key string, and any other value stores whether the FocusState is
 * focused.
 */
package app.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import com.drareza.data.model.LiveChannel
import ralravik.SportEventItem

class StateUpdater(private val selector: Int, private val stateHolder: MutableState<Any?>) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (selector) {
            1 -> {
                stateHolder.value = value as Boolean
            }
            2 -> {
                if ((value as FocusState).hasFocus) {
                    stateHolder.value = false
                }
            }
            // Selector 3 needs the state to hold a list of CardItem. For example, key "news" at
            // index 2 gives "rail_news". If both the key and the string derived from the url are
            // blank, the result falls back to "rail_i2".
            3 -> {
                val index = value as Int
                val item = (stateHolder.value as List<*>)[index] as CardItem
                var itemKey = item.key
                if (itemKey.isBlank()) {
                    val url = item.url
                    itemKey = W4.l_2.Q0(W4.l_2.N0(url, '/', url), '_')
                }
                val resolvedKey = itemKey
                return "rail_" + (if (resolvedKey.isBlank()) "i$index" else resolvedKey)
            }
            19 -> {
                stateHolder.value = value as String
            }
            20 -> {
                stateHolder.value = value as SportEventItem
            }
            23 -> {
                stateHolder.value = value as LiveChannel
            }
            else -> {
                stateHolder.value = (value as FocusState).isFocused
            }
        }
        return Unit
    }
}
