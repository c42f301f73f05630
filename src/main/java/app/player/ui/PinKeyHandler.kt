/*
 * Turns key presses into edits of PIN digits held in Compose state, and into either verification
 * or a two-step setup of that PIN. Arrow keys change the digit under the cursor or move the cursor
 * within positions 0 to 3. Confirm keys join the digits into a string and branch on mode and
 * setupStep, and back keys call onBack. All state lives in the MutableState objects passed in, so
 * the owning screen recomposes as this handler writes them.
 */
package app.player.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Key handler for the PIN screen: arrows edit the digits, confirm verifies or sets up the PIN
class PinKeyHandler(
    private val onBack: () -> Unit,
    private val digits: MutableState<List<Int>>,
    private val cursor: MutableIntState,
    private val mode: PinMode,
    private val onVerify: ((String) -> Boolean)?,
    private val onUnlock: () -> Unit,
    private val onSetupDone: ((String) -> Unit)?,
    private val error: MutableState<String>,
    private val errorShown: MutableState<Boolean>,
    private val setupStep: MutableIntState,
    private val firstPin: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Non-KeyDown events also return true, so key-up events are swallowed too and never reach
        // other handlers.
        if (event.type != KeyEventType.KeyDown) return true

        val key = event.key
        when {
            key == Key.DirectionUp -> {
                // Up - increment digit
                val d = digits.value.toMutableList()
                // Wraps upward, so 9 becomes 0.
                d[cursor.intValue] = (d[cursor.intValue] + 1) % 10
                digits.value = d
            }

            key == Key.DirectionDown -> {
                // Down - decrement digit
                val d = digits.value.toMutableList()
                // Adding 9 is a decrement that avoids a negative remainder: 0 becomes 9, and 5
                // becomes 4.
                d[cursor.intValue] = (d[cursor.intValue] + 9) % 10
                digits.value = d
            }

            key == Key.DirectionRight -> {
                // Right - move cursor
                if (cursor.intValue < 3) cursor.intValue++
            }

            key == Key.DirectionLeft -> {
                // Left - move cursor
                if (cursor.intValue > 0) cursor.intValue--
            }

            key == Key.Enter ||
            key == Key.NumPadEnter ||
            key == Key.DirectionCenter -> {
                // Enter/Confirm
                val pin = digits.value.joinToString("")
                when {
                    mode == PinMode.VERIFY -> {
                        // A null onVerify counts as a failed check, because null == true is false.
                        if (onVerify?.invoke(pin) == true) {
                            onUnlock()
                        } else {
                            error.value = "Incorrect PIN"
                            errorShown.value = true
                        }
                    }

                    // First setup pass: the entry is remembered and the digits and cursor are
                    // reset so the user can type the confirmation.
                    mode == PinMode.SETUP && setupStep.intValue == 0 -> {
                        firstPin.value = pin
                        setupStep.intValue = 1
                        digits.value = List(4) { 0 }
                        cursor.intValue = 0
                        error.value = ""
                    }

                    mode == PinMode.SETUP && setupStep.intValue == 1 -> {
                        if (pin == firstPin.value) {
                            // If onSetupDone is null nothing happens, and setupStep stays at 1.
                            onSetupDone?.invoke(pin)
                        } else {
                            // On a mismatch setup restarts at step 0, but the digits and cursor
                            // keep the rejected entry.
                            error.value = "PINs don't match — try again"
                            setupStep.intValue = 0
                            firstPin.value = ""
                            errorShown.value = true
                        }
                    }
                }
            }

            key == Key.Back ||
            key == Key.Escape -> {
                // Back/Escape - cancel
                onBack()
            }
        }
        return true
    }
}
