/*
 * Turns Compose key events into actions for several screens. Each constructor stores its arguments
 * in the four untyped slots primary, secondary, tertiary and state and fixes kind, and invoke
 * casts those slots back to the types that kind expects. Returning true consumes the event, while
 * false lets Compose pass it on, for example to default focus traversal. Several branches act only
 * on KeyDown or only on KeyUp of a key but still consume both halves of the press, so the other
 * half does not reach other handlers.
 */
package app.player.ui

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.lifecycle.ViewModel
import app.home.EmptyHomeState
import app.home.SeekBackwardCoroutine
import app.home.SeekForwardCoroutine
import app.moviedetail.MovieDetailViewModel
import app.seriesdetail.SeriesDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Key event handler shared by several screens; [kind] selects the behaviour.
 */
class KeyActionHandler : (KeyEvent) -> Boolean {
    /**
     * Selects the branch of invoke: 0 to 5 each have their own branch, and any other value falls
     * into the last branch, which drives a SeriesDetailViewModel.
     */
    val kind: Int
    /**
     * The meaning of primary, secondary, tertiary and state depends on kind. A slot holding the
     * wrong type for its kind fails with ClassCastException only when invoke first reaches that
     * cast.
     */
    val primary: Any?
    val secondary: Any?
    val tertiary: Any?
    val state: Any?

    constructor(primary: (() -> Unit)?, secondary: Any?, tertiary: Any?, state: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.state = state
    }

    /**
     * Sets kind 1: state is the open flag, primary the keyboard controller, secondary the focus
     * target restored on close, and tertiary the focus manager.
     */
    constructor(
        isOpen: MutableState<Boolean>,
        keyboardController: SoftwareKeyboardController?,
        focusManager: FocusManager,
        focusRequester: FocusRequester,
    ) {
        kind = 1
        state = isOpen
        primary = keyboardController
        tertiary = focusManager
        secondary = focusRequester
    }

    /**
     * Used for kind 5 with a MovieDetailViewModel and for the last branch with a
     * SeriesDetailViewModel. In both, state is read as the current My TV flag when the toast text
     * is chosen.
     */
    constructor(
        viewModel: ViewModel,
        context: Context,
        onBack: () -> Unit,
        isInMyTv: MutableState<Boolean>,
        kind: Int,
    ) {
        this.kind = kind
        secondary = viewModel
        tertiary = context
        primary = onBack
        state = isInMyTv
    }

    /**
     * Sets kind 3: primary is the scrolled state, secondary the scope that runs seek coroutines,
     * state the screen state reset on Back, and tertiary the flag that enables scrolling.
     */
    constructor(
        scrollState: ScrollState,
        scope: CoroutineScope,
        screenState: MutableState<*>,
        canScroll: MutableState<Boolean>,
    ) {
        kind = 3
        primary = scrollState
        secondary = scope
        state = screenState
        tertiary = canScroll
    }

    /**
     * Each slot is typed Any?, so the casts are unchecked. Generic arguments such as the Boolean
     * in MutableState<Boolean> are erased, so only the outer type is checked at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(event: KeyEvent): Boolean = when (kind) {
        // Kind 0: Center or Enter acts on release. Left and Right act on press, pass state to
        // setTrue, and move focus to secondary or tertiary respectively.
        0 -> {
            if (event.type == KeyEventType.KeyUp &&
                (event.key == Key.DirectionCenter || event.key == Key.Enter)
            ) {
                (primary as () -> Unit).invoke()
                true
            } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                setTrue(state as MutableState<Boolean>)
                (secondary as FocusRequester).requestFocus()
                true
            } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
                setTrue(state as MutableState<Boolean>)
                (tertiary as FocusRequester).requestFocus()
                true
            } else {
                false
            }
        }
        // Kind 1 handles keys only while the dialog flag is set. When the flag is false, every key
        // is passed on.
        1 -> {
            val isCloseDialog = state as MutableState<Boolean>
            if (!isCloseDialog.value) {
                false
            } else {
                val keyboardController = primary as SoftwareKeyboardController?
                val focusRequester = secondary as FocusRequester
                when {
                    // Up/Down leave the dialog by moving focus; Back closes it and restores focus.
                    event.key == Key.DirectionDown || event.key == Key.DirectionUp -> {
                        // Only KeyDown acts here, but the matching KeyUp is also consumed by the
                        // true below.
                        if (event.type == KeyEventType.KeyDown) {
                            val direction = if (event.key == Key.DirectionDown) FocusDirection.Down else FocusDirection.Up
                            keyboardController?.hide()
                            // If moveFocus finds no target in that direction, focus returns to
                            // focusRequester instead. An exception from requestFocus is ignored,
                            // so the key is still consumed.
                            val moved = (tertiary as FocusManager).moveFocus(direction)
                            isCloseDialog.value = false
                            if (!moved) try { focusRequester.requestFocus() } catch (e: Exception) {}
                        }
                        true
                    }
                    // Back acts on release. It matches the Up/Down path, except that focus always
                    // goes back to focusRequester.
                    event.key == Key.Back -> {
                        if (event.type == KeyEventType.KeyUp) {
                            keyboardController?.hide()
                            isCloseDialog.value = false
                            try { focusRequester.requestFocus() } catch (e: Exception) {}
                        }
                        true
                    }
                    else -> false
                }
            }
        }
        // Kind 2: Up calls onPlay when it is set. The favourite key on release calls secondary and
        // shows a toast. Holding Center or Enter until it repeats does the same once.
        2 -> {
            // Menu or either of two raw native key codes counts as the favourite key.
            val isKeyFav = event.key == Key.Menu ||
                event.key.nativeKeyCode == 82 ||
                event.key.nativeKeyCode == 165
            val isPlayKey = event.key == Key.DirectionCenter || event.key == Key.Enter
            val onPlay = primary as (() -> Unit)?
            when {
                event.type == KeyEventType.KeyDown &&
                    event.key == Key.DirectionUp &&
                    onPlay != null -> {
                    onPlay.invoke()
                    true
                }
                event.type == KeyEventType.KeyUp && isKeyFav -> {
                    (secondary as () -> Unit).invoke()
                    android.widget.Toast.makeText(
                        tertiary as android.content.Context,
                        "Removed from My TV",
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                    true
                }
                // A long press arrives as KeyDown with repeatCount above 0. The flag in state lets
                // only the first repeat call secondary, so repeats 1, 2 and 3 of one hold call it
                // once.
                event.type == KeyEventType.KeyDown && isPlayKey &&
                    event.nativeKeyEvent.repeatCount > 0 && !(state as MutableState<Boolean>).value -> {
                    (state as MutableState<Boolean>).value = true
                    (secondary as () -> Unit).invoke()
                    android.widget.Toast.makeText(
                        tertiary as android.content.Context,
                        "Removed from My TV",
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                    true
                }
                // Release clears the flag so the next long press can act again. A short press has
                // repeatCount 0 on KeyDown, so that KeyDown is passed on and only its KeyUp is
                // consumed here.
                event.type == KeyEventType.KeyUp && isPlayKey -> {
                    (state as MutableState<Boolean>).value = false
                    true
                }
                else -> false
            }
        }
        // Kind 3: Back on release sets the screen state to EmptyHomeState, whatever canScroll
        // holds.
        3 -> {
            if (event.key == Key.Back &&
                event.type == KeyEventType.KeyUp
            ) {
                (state as MutableState<Any?>).value = EmptyHomeState
                true
            } else {
                val canScroll = tertiary as MutableState<Boolean>
                val scope = secondary as CoroutineScope
                val scrollState = primary as ScrollState
                // Scrolling needs canScroll set, a KeyDown and maxValue above 0. With maxValue 0
                // the content does not scroll and the key is passed on.
                if (canScroll.value &&
                    event.type == KeyEventType.KeyDown &&
                    event.key == Key.DirectionDown &&
                    scrollState.maxValue > 0
                ) {
                    // At the bottom, where value equals maxValue, false is returned so Down can
                    // move focus further. Otherwise one SeekForwardCoroutine is launched per press
                    // and the event is consumed.
                    if (scrollState.value < scrollState.maxValue) {
                        scope.launch(block = SeekForwardCoroutine(scrollState, null))
                        true
                    } else {
                        false
                    }
                } else if (canScroll.value &&
                    event.type == KeyEventType.KeyDown &&
                    event.key == Key.DirectionUp &&
                    scrollState.maxValue > 0
                ) {
                    // Mirrors Down: at value 0, Up is passed on; otherwise SeekBackwardCoroutine
                    // is launched.
                    if (scrollState.value > 0) {
                        scope.launch(block = SeekBackwardCoroutine(scrollState, null))
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }
        // Kind 4 reacts to KeyDown only, and every other event type is passed on.
        4 -> {
            if (event.type == KeyEventType.KeyDown) {
                val code = event.key
                when {
                    // The Up, Left and Right callbacks are optional. When one is null, the key
                    // returns false so Compose can make its default focus move.
                    code == Key.DirectionUp ->
                        (primary as (() -> Unit)?)?.let { it(); true } ?: false
                    code == Key.DirectionLeft ->
                        (secondary as (() -> Unit)?)?.let { it(); true } ?: false
                    code == Key.DirectionRight ->
                        (tertiary as (() -> Unit)?)?.let { it(); true } ?: false
                    // Center and Enter need state to hold a non-null () -> Unit.
                    code == Key.DirectionCenter || code == Key.Enter -> {
                        (state as () -> Unit).invoke()
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }
        // Kind 5 and the final branch differ only in view model type. The favourite key toggles My
        // TV on release, and Back or Escape on release calls primary.
        5 -> {
            val isKeyFav = event.key == Key.Menu ||
                event.key.nativeKeyCode == 82 ||
                event.key.nativeKeyCode == 165
            when {
                // The toast text comes from state as read after toggleMyTv returns: "Removed" when
                // it is true, "Added" otherwise.
                event.type == KeyEventType.KeyUp && isKeyFav -> {
                    (secondary as MovieDetailViewModel).toggleMyTv()
                    android.widget.Toast.makeText(
                        tertiary as android.content.Context,
                        if ((state as MutableState<Boolean>).value) "Removed from My TV" else "Added to My TV",
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                    true
                }
                event.type == KeyEventType.KeyUp &&
                    (event.key == Key.Back || event.key == Key.Escape) -> {
                    (primary as () -> Unit).invoke()
                    true
                }
                else -> false
            }
        }
        else -> {
            val isKeyFav = event.key == Key.Menu ||
                event.key.nativeKeyCode == 82 ||
                event.key.nativeKeyCode == 165
            when {
                event.type == KeyEventType.KeyUp && isKeyFav -> {
                    (secondary as SeriesDetailViewModel).toggleMyTv()
                    android.widget.Toast.makeText(
                        tertiary as android.content.Context,
                        if ((state as MutableState<Boolean>).value) "Removed from My TV" else "Added to My TV",
                        android.widget.Toast.LENGTH_SHORT,
                    ).show()
                    true
                }
                event.type == KeyEventType.KeyUp &&
                    (event.key == Key.Back || event.key == Key.Escape) -> {
                    (primary as () -> Unit).invoke()
                    true
                }
                else -> false
            }
        }
    }
}
