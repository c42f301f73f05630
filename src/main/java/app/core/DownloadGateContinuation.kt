package app.core

import clicks.ClickCounter
import mouse.MouseObserver
import pointer.PointerEventScope
import selection.awaitPress
import selection.handleMouseGesture
import selection.handleTouchGesture
import selection.isMouseEvent
import text.HomeScreenLambda

fun downloadGate(
    mainContent: MouseObserver,
    clickCounter: ClickCounter,
    interceptorInput: HomeScreenLambda,
): suspend PointerEventScope.() -> Unit = {
    val result = awaitPress()
    // The mouse path needs one of the 0x21 button bits and no change consumed yet
    if (isMouseEvent(result) && (result.buttons and 0x21) != 0 && result.changes.all { !it.isConsumed }) {
        handleMouseGesture(mainContent, clickCounter, result)
    } else if (!isMouseEvent(result)) {
        handleTouchGesture(interceptorInput, result)
    }
}
