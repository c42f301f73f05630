/*
 * Handles a channel pick: kind picks a path string and a numeric code, which are wrapped with
 * onSelect in an AdultConfirmAction and handed to ProfileGate.requestPin with the channel's adult
 * flag.
 */
package app.catalog2

import app.adult.AdultConfirmAction
import app.player.ui.ProfileGate
import com.drareza.data.model.LiveChannel

class ChannelAdultCheckHandler(
    private val kind: Int,
    private val categoryKey: String,
    private val onSelect: (Any) -> Unit,
) : (Any) -> Unit {
    override fun invoke(arg: Any) {
        val channel = arg as LiveChannel
        val deepLink = when (kind) {
            0, 2 -> buildLogoUrl(channel, "live", categoryKey)
            1    -> buildLogoUrl(channel, "247", categoryKey)
            else -> buildLogoUrl(channel, "live", categoryKey)
        }
        // Example: kind 1 yields the "247" string and code 4, and kind 2 yields "live" and code 6.
        val action = when (kind) {
            0 -> AdultConfirmAction(5, deepLink, onSelect)
            1 -> AdultConfirmAction(4, deepLink, onSelect)
            else -> AdultConfirmAction(6, deepLink, onSelect)
        }
        ProfileGate.requestPin(null, action, channel.isAdult == 1)
    }
}
