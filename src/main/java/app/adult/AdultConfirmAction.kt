package app.adult

/**
 * What runs once the parental check lets an adult channel through (ProfileGate.requestPin's
 * action, built by app.catalog2.ChannelAdultCheckHandler): hands the channel's link on to
 * [onSelect]. [kind] is the caller's variant: 4 a 24/7 channel, 5 a live channel, 6 any other.
 */
class AdultConfirmAction(
    private val kind: Int,
    private val link: Any?,
    private val onSelect: (Any) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // No link, nothing to open.
        onSelect(link ?: return)
    }
}
