package app.common

/**
 * A screen callback with no navigation behind it (MyTvScreen's kind 6: the "My TV" screen has no
 * target for that menu slot). It keeps no state, so one instance serves for the composition's life.
 */
class StaticAction(val kind: Int) : () -> Unit {
    override fun invoke() {}
}
