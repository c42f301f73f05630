/*
 * Builds a pointer-input block that hands the node's view configuration to one new ClickCounter,
 * then runs downloadGate for every gesture with that shared counter.
 */
package app.core

import clicks.ClickCounter
import gestures.awaitEachGesture
import mouse.MouseObserver
import node.requireNodeCoordinator
import pointer.PointerInputScope
import text.HomeScreenLambda

fun hostWarmup(
    mainContent: MouseObserver,
    interceptorInput: HomeScreenLambda,
): suspend PointerInputScope.() -> Unit = {
    val state = requireNodeCoordinator(this).viewConfiguration
    val clickCounter = ClickCounter(0)
    clickCounter.viewConfiguration = state
    awaitEachGesture(downloadGate(mainContent, clickCounter, interceptorInput))
}
