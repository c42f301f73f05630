/*
 * Draws one item of a lazy row in one of two modes chosen by switchProfile, and each mode reads
 * the untyped fields differently. In mode 0 the list holds BrowseChip values, chips is the
 * selected slug, modifier is the click handler and target is the first chip's focus requester.
 * Otherwise the list holds profiles, chips holds their focus requesters, modifier is the
 * ProfileSelectorViewModel and target is the NavController.
 */
package app.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.lifecycle.viewModelScope
import app.state2.NavController
import app.profile2.ProfileItem
import app.profile2.ProfileSelectorViewModel
import app.profile2.ProfileSwitcher
import com.drareza.data.profile.UserProfile
import kotlinx.coroutines.launch

/**
 * Item content of a lazy row: filter chips when [switchProfile] is 0, profile tiles otherwise.
 */
class LazyRowItemContent(private val fRequesters: List<*>, private val chips: Any?, private val modifier: Any?, private val target: Any?, private val switchProfile: Int) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(LazyRow: LazyItemScope, index: Int) {
        when (switchProfile) {
            0 -> {
                val it = fRequesters[index] as BrowseChip
                // Selection ignores case, so a selected slug of "Drama" marks the chip whose slug
                // is "drama", and a null selection marks no chip.
                val selected = (chips as String?).equals(it.slug, ignoreCase = true)
                val onClick = remember(modifier, it) {
                    { (modifier as (BrowseChip) -> Unit)(it) }
                }
                val modifierI1 = if (index == 0) Modifier.focusRequester(target as FocusRequester) else Modifier
                FilterChip(it.label, selected, onClick, modifierI1)
            }
            else -> {
                val profile = fRequesters[index] as UserProfile
                // When the requester list is shorter than the index, the tile falls back to a
                // requester remembered for this item.
                val focusRequester = (chips as List<FocusRequester>).getOrNull(index) ?: remember { FocusRequester() }
                val onClick = remember(modifier, profile, target) {
                    {
                        val viewModel = modifier as ProfileSelectorViewModel
                        viewModel.viewModelScope.launch {
                            ProfileSwitcher(viewModel, profile) { (target as NavController).navigate(route = it) }
                        }
                        Unit
                    }
                }
                val onLongClick = remember(target, profile) { BoundActionLambda(target, 4, profile) }
                ProfileItem(profile, focusRequester, onClick, onLongClick)
            }
        }
    }
}
