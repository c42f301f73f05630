/*
 * Draws a titled, scrollable list of string entries inside a bordered panel and reports which
 * entry is picked. Mode 0 builds the outer panel and then re-enters the same class with mode 1 to
 * draw the contents. Any mode other than 0 draws the contents alone. An entry is picked either by
 * a click or by releasing Enter or the centre key. Either way it goes to onSelect, and then state
 * is set to false. Each row keeps its own focus flag, which decides its fill and border together
 * with the selection test, and ChannelLabelContent in mode 0 draws the row's label.
 */
package app.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every argument is passed through unchanged to the nested instance, so mode 0 differs from other
 * modes only by the surrounding panel.
 */
class CategoryListContent(
    @JvmField val title: String,
    @JvmField val subtitle: String?,
    @JvmField val items: List<String>,
    @JvmField val selectedId: String?,
    @JvmField val filter: String,
    @JvmField val onSelect: (String) -> Unit,
    @JvmField val state: MutableState<Boolean>,
    @JvmField val mode: Int,
) {

    @Composable
    operator fun invoke() {
        // Only 0 is tested, so any other value, not just 1, draws the bare contents.
        when (mode) {
            0 -> {
                // The panel takes half the available width, with 24dp of padding applied through
                // the same modifier chain.
                Surface(
                    modifier = Modifier.fillMaxWidth(0.5f).padding(24.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF242626),
                    border = BorderStroke(1.dp, Color(0xFF3A4A5F)),
                ) {
                    // A fresh instance with mode 1 is built and invoked at once, so the panel body
                    // comes from the else branch below; passing 0 here would nest panels without
                    // end.
                    CategoryListContent(title, subtitle, items, selectedId, filter, onSelect, state, 1)()
                }
            }
            else -> {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = W.b_2.q,
                ) {
                    Text(
                        text = title,
                        color = d0.u_2.e,
                        fontSize = 16.sp,
                        fontWeight = J0.k_2.k,
                    )
                    // A null, empty or whitespace-only subtitle adds no Text, so the 8dp column
                    // spacing is not spent on a blank row either.
                    if (subtitle != null && subtitle.isNotBlank()) {
                        Text(
                            text = subtitle,
                            color = d0.u_2.e.copy(alpha = 0.6f),
                            fontSize = 12.sp,
                        )
                    }
                    // The entry list grows up to 360dp and scrolls beyond that, while the title
                    // and subtitle above it stay in place.
                    Column(
                        modifier = Modifier
                            .heightIn(max = 360.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = W.b_2.q,
                    ) {
                        for (item in items) {
                            // key(item) ties each row's remembered focus flag to the entry text
                            // rather than its position, so the flag follows its entry when items
                            // is reordered or filtered.
                            key(item) {
                                // Set by onFocusChanged below and read for both the fill colour
                                // and the border.
                                val focused = remember { mutableStateOf(false) }
                                // With no filter, the fallback entry of the list counts as selected.
                                val isSelected =
                                    item == selectedId || (filter.isBlank() && item == t3.o_2.o0(items))
                                // A click and a key release do the same two steps in the same
                                // order: report the item, then set state to false.
                                Surface(
                                    onClick = {
                                        onSelect(item)
                                        state.value = false
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .onFocusChanged { focused.value = it.isFocused }
                                        .focusable()
                                        .onKeyEvent { event ->
                                            if (event.type == KeyEventType.KeyUp &&
                                                (event.key == Key.Enter || event.key == Key.DirectionCenter)
                                            ) {
                                                // Only the release of Enter or the centre key
                                                // selects, so a key press alone never triggers the
                                                // action.
                                                onSelect(item)
                                                state.value = false
                                                // Returning true consumes this key-up.
                                                true
                                            } else {
                                                // Every other key event is left unconsumed for other
                                                // handlers.
                                                false
                                            }
                                        },
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (isSelected) {
                                        // Selection wins over focus: a selected row that gains
                                        // focus keeps the 0.35 alpha fill, and only the border
                                        // shows the focus.
                                        AccentColor.copy(alpha = 0.35f)
                                    } else if (focused.value) {
                                        // A focused row that is not selected gets the stronger
                                        // 0.55 alpha fill.
                                        AccentColor.copy(alpha = 0.55f)
                                    } else {
                                        Color(0xFF2A2A2A)
                                    },
                                    border = if (focused.value) BorderStroke(1.5.dp, d0.u_2.e) else null,
                                ) {
                                    // isSelected is passed on, so the label row adds its trailing
                                    // icon only for selected entries.
                                    ChannelLabelContent(item, isSelected, 0)()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
