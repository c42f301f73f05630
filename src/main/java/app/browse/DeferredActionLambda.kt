/*
 * Packs one of several deferred actions into a zero-argument function. The untyped handler,
 * subject and payload are cast back to concrete types only when invoked, according to cardTap.
 * Variant 1 builds a LazyEntry, and the others call a handler or start a profile switch and yield
 * Unit.
 */
package app.browse

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.actions.ContextAction
import app.entrykey.EntryKey
import app.entrysource.EntrySource
import app.lazyentry.EntryOwner
import app.lazyentry.LazyEntry
import app.state2.NavController
import app.profile2.ProfileSelectorViewModel
import app.profile2.ProfileSwitcher
import com.drareza.data.model.VodMovie
import com.drareza.data.profile.UserProfile
import kotlinx.coroutines.launch

/**
 * Zero-argument action picked by [cardTap]; variant 1 returns a new [LazyEntry], the others return [Unit].
 */
class DeferredActionLambda(private val handler: Any?, private val subject: Any?, private val payload: Any?, private val cardTap: Int) : () -> Any {
    /**
     * The arguments are rearranged so that invoke's variant 1 gets the source as handler, the key
     * as subject and the owner as payload.
     */
    constructor(owner: EntryOwner, source: EntrySource, key: EntryKey) : this(source, key, owner, 1)

    override fun invoke(): Any {
        return when (cardTap) {
            0 -> {
                val item = payload as CardItem
                (handler as (String, CardItem) -> Unit)(subject as String, item)
            }
            1 -> LazyEntry(payload as EntryOwner, handler as EntrySource, subject as EntryKey)
            2 -> {
                val action = ContextAction(payload as Context, 4)
                (handler as (VodMovie, ContextAction) -> Unit)(subject as VodMovie, action)
            }
            else -> {
                val viewModel = handler as ProfileSelectorViewModel
                val profile = subject as UserProfile
                // The switch runs in the view model's coroutine scope, so invoke returns Unit at
                // once, and navigation happens whenever ProfileSwitcher supplies a route.
                viewModel.viewModelScope.launch {
                    ProfileSwitcher(viewModel, profile) { (payload as NavController).navigate(route = it) }
                }
                Unit
            }
        }
    }
}
