/*
 * Draws the decoration around a search text field: a rounded row holding a search icon, the field
 * itself with a placeholder, and a clear icon. Focus comes from isFocusedState and drives the
 * border and the icon tint. The query decides whether the placeholder or the clear icon shows.
 * Clearing is handed to the SearchViewModel rather than done by writing query directly.
 */
package app.catalog2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.clearIcon
import app.icons.searchIcon
import app.dispatch.ThemeColors

class SearchFieldContent(
   private val  borderColor:Color,
  private  val   focusBorderColor:Color,
private val   isFocusedState:MutableState<Boolean>,
private  val  textFieldState:SearchViewModel,
private  val   query:MutableState<String>
) {

    /**
     * The parameter is the field's own input composable, to be placed inside this frame; it has
     * the same shape a text field decoration box receives.
     */
    @Composable
    fun invoke(innerTextField: @Composable () -> Unit) {
        // The border reflects focus: 2dp in the focus colour when focused, 1dp in the plain
        // border colour otherwise.
        val borderWidth = if (isFocusedState.value) 2f else 1f

        Row(
            modifier = Modifier
                .background(borderColor, RoundedCornerShape(20.dp))
                .border(
                    borderWidth.dp,
                    if (isFocusedState.value) focusBorderColor else borderColor,
                    RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = searchIcon(),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (isFocusedState.value) ThemeColors.Accent else ThemeColors.Muted
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the field all the width left after the icons, which keeps the clear
            // icon at the right end.
            Box(Modifier.weight(1f)) {
                // The placeholder shows only while the query is empty; innerTextField is added
                // after it, so the field draws on top.
                if (query.value.isEmpty()) {
                    Text("Search TV, events, teams, movies, series, 24/7, people…",
                        color = ThemeColors.Muted,
                        fontSize = 14.sp
                    )
                }
                innerTextField()
            }

            if (query.value.isNotEmpty()) {
                Spacer(Modifier.width(6.dp))
                Icon(
                    imageVector = clearIcon(),
                    contentDescription = "Clear",
                    modifier = Modifier
                        .size(16.dp)
                        .focusable(enabled = true)
                        .onKeyEvent { event ->
                            // the clear icon is reached by key focus, so it reacts to a confirm key
                            if (event.type == KeyEventType.KeyUp &&
                                (event.key == Key.Enter || event.key == Key.DirectionCenter)
                            ) {
                                // The icon goes away only once query.value becomes empty, which
                                // this handler does not set itself.
                                textFieldState.clearSearch()
                                // Returning true consumes the key up; any other event, including
                                // the key down of the confirm key, is passed on.
                                true
                            } else {
                                false
                            }
                        },
                    tint = ThemeColors.Muted
                )
            }
        }
    }
}
