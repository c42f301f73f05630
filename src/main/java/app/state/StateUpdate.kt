/*
 * Invoked as a function, it copies its captured values into a StateSlot. It compares state by
 * identity and key by equality to detect a change. Kind, extra and items are always overwritten,
 * and a pending registration is dropped and refreshed only after a change.
 */
package app.state

import app.config.Config

class StateUpdate(
    val target: StateSlot,
    val kind: SeriesViewModelEffect,
    val state: StateHolder,
    val key: String,
    val extra: Any?,
    val items: Array<Any?>
) : () -> Unit {
    override fun invoke() {
        var changed = false
        if (target.state !== state) {
            target.state = state
            changed = true
        }
        if (target.key != key) {
            target.key = key
            changed = true
        }
        target.kind = kind
        target.extra = extra
        target.items = items
        // Re-register only when the state or the key actually changed.
        if (target.pending != null && changed) {
            (target.pending as Config).unregister()
            target.pending = null
            target.refresh()
        }
    }
}
