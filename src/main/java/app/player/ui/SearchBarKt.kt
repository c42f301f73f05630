/*
 * Draws a search row for remote or D-pad use: a focusable rounded box holding a search icon, the
 * query or a placeholder, and a clear icon, followed by a Voice button. The outer box takes
 * navigation focus. The inner text field may take focus only while isEditing is true, so Enter or
 * center on the box sets isEditing and the LaunchedEffect then moves focus and the keyboard into
 * the field. Back, any IME action, or loss of focus clears isEditing, and every exit path returns
 * focus to the caller's focusRequester on the box. Voice input, whether started from the box's
 * keys or from the button, goes through one launcher whose results replace the query.
 */
package app.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared accent used for the focused border, the focused search icon, the text cursor and the
 * focused Voice button fill.
 */
val FocusedColor = Color(0xFF00A8E1)
/**
 * Used for the placeholder text, the unfocused search icon and the clear icon.
 */
val PlaceholderColor = Color(0xFF9AA0A6)

/**
 * The caller owns the query text, and this composable only reports edits through onQueryChange.
 * The caller's focusRequester is attached to the outer box, so it is both the way in from outside
 * and the place where focus lands when editing ends.
 */
@Composable
fun SearchField(
    query: String,
    placeholder: String,
    focusRequester: FocusRequester,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Tracks focus on the outer box only and drives its colors; the text field and clear icon have
    // their own focus.
    var focused by remember { mutableStateOf(false) }
    // Starts false, so D-pad navigation stops on the box instead of entering the text field; it is
    // set true only by Enter, center or a voice error.
    var isEditing by remember { mutableStateOf(false) }
    // Internal requester for the text field, kept separate from the caller's requester on the box.
    val textFieldFocusRequester = remember { FocusRequester() }

    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Lets a callback captured earlier still reach the newest onQueryChange passed on a later
    // recomposition.
    val currentOnQueryChange by rememberUpdatedState(onQueryChange)

    // A recognized phrase replaces the query. A voice error switches to edit mode so the user can
    // type instead.
    val voiceLauncher = rememberSpeechLauncher(
        onResult = { currentOnQueryChange(it) },
        onError = { isEditing = true }
    )

    DisposableEffect(Unit) {
        onDispose { }
    }

    // Entering edit mode moves focus into the text field and shows the keyboard.
    LaunchedEffect(isEditing) {
        if (isEditing) {
            // This runs after the recomposition that set isEditing, so the field's canFocus is
            // already true when focus is requested.
            textFieldFocusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    // onClear runs before the refocus; once the query is empty, the clear icon that triggered this
    // leaves the composition, so focus is sent back to the box.
    val clearAndRefocus = {
        onClear()
        focusRequester.requestFocus()
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Modifier order matters: focusRequester and onFocusChanged sit before focusable, so they
        // bind to this box's focus target, and the background and border read the resulting
        // focused flag.
        Box(
            modifier = Modifier
                .widthIn(min = 280.dp, max = 480.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { focused = it.isFocused }
                .onKeyEvent { event ->
                    if (event.type != KeyEventType.KeyUp) {
                        // Only KeyUp is handled; KeyDown returns false and passes on unconsumed.
                        false
                    } else when (event.key) {
                        // Only sets the flag; the LaunchedEffect on isEditing performs the focus
                        // move and shows the keyboard.
                        Key.DirectionCenter, Key.Enter -> {
                            isEditing = true
                            true
                        }
                        // The Search and voice-assist keys start voice input straight from the box
                        // without entering edit mode.
                        Key.Search, Key.VoiceAssist -> {
                            voiceLauncher()
                            true
                        }
                        else -> false
                    }
                }
                .focusable(enabled = true)
                .background(
                    color = if (focused) Color(0xFF1E2D3D) else Color(0xFF2A3A4F),
                    shape = RoundedCornerShape(22.dp)
                )
                .border(
                    width = if (focused) 2.dp else 1.dp,
                    color = if (focused) FocusedColor else Color(0xFF3A4A5F),
                    shape = RoundedCornerShape(22.dp)
                )
                .padding(horizontal = 14.dp, vertical = 10.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    tint = if (focused) FocusedColor else PlaceholderColor,
                    modifier = Modifier.size(18f.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))

                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder is drawn under the field in the same Box and disappears once
                    // the query has any character, including a space.
                    if (query.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = PlaceholderColor,
                            fontSize = 14.sp
                        )
                    }
                    // Edits go to the raw onQueryChange. canFocus follows isEditing, and losing
                    // focus by any route resets isEditing, which makes the field unfocusable again
                    // until the next Enter or center press.
                    BasicTextField(
                        value = query,
                        onValueChange = onQueryChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(textFieldFocusRequester)
                            .focusProperties { canFocus = isEditing }
                            .onFocusChanged { if (!it.isFocused) isEditing = false }
                            .onPreviewKeyEvent { event ->
                                if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                                    // Back on KeyUp ends editing: it hides the keyboard, drops
                                    // focus from the field and returns it to the box. Returning
                                    // true consumes the key so handlers further out do not see it.
                                    isEditing = false
                                    keyboardController?.hide()
                                    focusManager.clearFocus()
                                    focusRequester.requestFocus()
                                    true
                                } else false
                            },
                        singleLine = true,
                        textStyle = TextStyle(
                            color = Color.White,
                            fontSize = 15.sp
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                isEditing = false
                                keyboardController?.hide()
                                focusManager.clearFocus()
                                focusRequester.requestFocus()
                            },
                            onGo = {
                                isEditing = false
                                keyboardController?.hide()
                                focusManager.clearFocus()
                                focusRequester.requestFocus()
                            },
                            onNext = {
                                isEditing = false
                                keyboardController?.hide()
                                focusManager.clearFocus()
                                focusRequester.requestFocus()
                            },
                            onSearch = {
                                isEditing = false
                                keyboardController?.hide()
                                focusManager.clearFocus()
                                focusRequester.requestFocus()
                            }
                        ),
                        cursorBrush = SolidColor(FocusedColor)
                    )
                }

                // The clear icon exists only while there is text. Like the outer box, it acts on
                // KeyUp.
                if (query.isNotEmpty()) {
                    // Present only with a non-empty query, so the clear icon is focusable only
                    // while there is something to clear.
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        imageVector = Icons.Filled.Clear,
                        contentDescription = "Clear",
                        tint = PlaceholderColor,
                        modifier = Modifier
                            .size(18.dp)
                            .onKeyEvent { event ->
                                if ((event.key == Key.DirectionCenter || event.key == Key.Enter) && event.type == KeyEventType.KeyUp) {
                                    // Same steps as clearAndRefocus: the query is cleared, then
                                    // focus goes to the box.
                                    clearAndRefocus()
                                    true
                                } else false
                            }
                            .focusable(enabled = true)
                    )
                }
            }
        }

        // The Voice button sits outside the rounded box, so it does not change the box's width
        // range of 280 to 480 dp.
        Spacer(modifier = Modifier.width(10.dp))

        // Shares the launcher with the box's Search and voice-assist keys, so both paths report
        // through the same result and error callbacks.
        VoiceButton(onClick = voiceLauncher)
    }
}

/**
 * Focusable pill with a Button role that fires onClick on KeyDown of center or Enter, while the
 * search box and clear icon act on KeyUp. When focused, its fill becomes FocusedColor and its
 * border turns white and thicker.
 */
@Composable
private fun VoiceButton(
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged precedes focusable, so focused reflects this box's own focus target.
    Box(
        modifier = Modifier
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                if ((event.key == Key.DirectionCenter || event.key == Key.Enter) && event.type == KeyEventType.KeyDown) {
                    onClick()
                    true
                } else false
            }
            .focusable(enabled = true)
            .semantics(mergeDescendants = false) { role = Role.Button }
            .background(
                color = if (focused) FocusedColor else Color(0xFF2A3A4F),
                shape = RoundedCornerShape(22.dp)
            )
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) Color.White else Color(0xFF3A4A5F),
                shape = RoundedCornerShape(22.dp)
            )
            .padding(horizontal = 18.dp, vertical = 10.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = "Voice",
            color = Color.White,
            fontSize = 14.sp
        )
    }
}
