/*
 * Builds layout nodes from a fixed set of constructor arguments, handing them and the view, used
 * as an owner, to FocusPersistenceEffect.
 */
package app.ui.owner

import android.content.Context
import android.view.View
import androidx.compose.ui.node.Owner
import app.functions.ActionCallback
import app.functions.Function1
import app.layout.LayoutState
import app.state.StateHolder
import kotlin.jvm.internal.Lambda

class LayoutNodeFactory(
    private val context: Context,
    private val measurer: Function1<*, *>,
    private val layoutState: LayoutState,
    private val stateHolder: StateHolder,
    private val id: Int,
    private val view: View,
) : Lambda<Any>(0), ActionCallback {
    /**
     * Each call builds a new effect and returns its layout node, and the view must be an Owner or
     * the cast throws.
     */
    override fun createLayoutNode(): Any {
        val owner = this.view as Owner
        return FocusPersistenceEffect(
            context,
            measurer,
            layoutState,
            stateHolder,
            id,
            owner,
        ).layoutNode
    }
}
