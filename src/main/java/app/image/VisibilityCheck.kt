/*
 * Supplies a one-argument callback whose mode is fixed by the constructor used. Mode 0 receives
 * LayoutCoordinates and sets visibleState by testing whether the element's window bounds overlap
 * the host view's size, logging each change. Mode 1 receives a DisposableEffectScope and returns a
 * ResetOnExitAction built from the stored flag and three states.
 */
package app.image

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import text.StringUtils
import android.util.Log
import android.view.View
import app.home.ResetOnExitAction
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

class VisibilityCheck : Function1<Any?, Any> {
    /**
     * 0 for the View constructor, 1 for the state constructor; decides how invoke casts first,
     * second and its argument.
     */
    private val mode: Int
    private val visible: Boolean
    private val visibleState: MutableState<Boolean>
    /**
     * The host View in mode 0 and a MutableState in mode 1; second is the URL text or another
     * MutableState.
     */
    private val first: Any
    private val second: Any

    constructor(visible: Boolean, view: View, urlHolder: String, visibleState: MutableState<Boolean>) {
        mode = 0
        this.visible = visible
        this.first = view
        this.second = urlHolder
        this.visibleState = visibleState
    }

    // Mode 1's three states are reset by ResetOnExitAction (null, null, false): the image's url, bitmap and loading flag.
    @Suppress("UNCHECKED_CAST")
    constructor(visible: Boolean, visibleState: MutableState<*>, first: MutableState<*>, second: MutableState<*>) {
        mode = 1
        this.visible = visible
        this.visibleState = visibleState as MutableState<Boolean>
        this.first = first
        this.second = second
    }

    override fun invoke(arg: Any?): Any {
        if (mode != 0) {
            arg as DisposableEffectScope
            return ResetOnExitAction(visible, visibleState, first as MutableState<*>, second as MutableState<*>)
        }
        val coords = arg as LayoutCoordinates
        if (!visible) {
            if (visibleState.value) visibleState.value = false
            return Unit
        }
        // Window size is taken from the host view
        val view = first as View
        val wW = view.width.toFloat()
        val wH = view.height.toFloat()
        // An unmeasured host view gives nothing to test against, so the element counts as visible.
        if (wW <= 0f || wH <= 0f) {
            if (!visibleState.value) visibleState.value = true
            return Unit
        }
        val rect: Rect = coords.boundsInWindow()
        // Any overlap counts, e.g. bounds 0,900-100,1100 in a 1080x1000 window: left 0 < 1080, top
        // 900 < 1000, right and bottom > 0, so visible.
        val newVis = rect.right > 0f && rect.bottom > 0f &&
            rect.left < wW && rect.top < wH &&
            rect.width > 0f && rect.height > 0f
        // Returning when nothing changed avoids a state write and a log line on each layout pass.
        if (visibleState.value == newVis) return Unit
        val url = StringUtils.truncate(40, second as String)
        val msg = buildString {
            append("isVisible=").append(newVis)
            append(" window=").append(wW.toInt()).append("x").append(wH.toInt())
            append(" bounds=").append(rect.left.toInt()).append(",").append(rect.top.toInt())
            append("-").append(rect.right.toInt()).append(",").append(rect.bottom.toInt())
            append(" url=").append(url)
        }
        Log.i("IMAGE_TRACE", if (StringUtils.isBlank(msg)) "VISIBILITY" else "VISIBILITY | " + msg)
        visibleState.value = newVis
        return Unit
    }

}
