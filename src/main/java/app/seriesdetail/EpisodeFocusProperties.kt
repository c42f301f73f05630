/*
 * Sets focus exits for an episode card: only card 0 sends Left to enterFocus, and any card sends
 * Up to exitFocus when one is given.
 */
package app.seriesdetail

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Focus properties for episode cards.
 */
class EpisodeFocusProperties(
    private val index: Int,
    private val enterFocus: FocusRequester?,
    private val exitFocus: FocusRequester?
) : (FocusProperties) -> Unit {
    override operator fun invoke(props: FocusProperties) {
        if (index == 0) enterFocus?.let { props.left = it }
        exitFocus?.let { props.up = it }
    }
}
