package app.home

/**
 * Runs [action]. Kinds 0 and 1 ignore the argument; any other kind runs
 * [action] only when the argument is `true`.
 */
class ActionCallback(
    private val kind: Int,
    private val action: () -> Unit,
) : (Any?) -> Unit {

    /**
     * Kinds above 1 need a Boolean, so null or any other type makes the cast throw.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> action()
            1 -> action()
            else -> if (value as Boolean) action()
        }
    }
}
