/*
 * Exposes one static entry point per listener event, made callable from Java as plain static
 * methods by @JvmStatic. Every notify method has an empty body, so calls do nothing and never read
 * the possibly null listener or any other argument.
 */
package com.drareza.player

/** No-op default handlers for the [IPlayerListener] callbacks. */
object PlayerEvents {
    @JvmStatic
    fun notifyStarted(listener: IPlayerListener?) {}

    @JvmStatic
    fun notifyState(listener: IPlayerListener?, state: Int) {}

    @JvmStatic
    fun notifyCompleted(listener: IPlayerListener?) {}

    @JvmStatic
    fun notifyMessage(listener: IPlayerListener?, message: String?) {}

    @JvmStatic
    fun notifyPosition(listener: IPlayerListener?, position: Long, duration: Int) {}

    @JvmStatic
    fun notifyRate(listener: IPlayerListener?, rate: Double) {}

    @JvmStatic
    fun notifyError(listener: IPlayerListener?, reason: String) {}

    /**
     * Each fire method passes its arguments unchanged to the notify method of the same event, so
     * giving a notify method a body changes both names at once.
     */
    @JvmStatic
    fun fireStarted(listener: IPlayerListener?) = notifyStarted(listener)
    @JvmStatic
    fun fireState(listener: IPlayerListener?, state: Int) = notifyState(listener, state)
    @JvmStatic
    fun fireCompleted(listener: IPlayerListener?) = notifyCompleted(listener)
    @JvmStatic
    fun fireMessage(listener: IPlayerListener?, message: String?) = notifyMessage(listener, message)
    @JvmStatic
    fun firePosition(listener: IPlayerListener?, position: Long, duration: Int) =
        notifyPosition(listener, position, duration)
    @JvmStatic
    fun fireRate(listener: IPlayerListener?, rate: Double) = notifyRate(listener, rate)
    @JvmStatic
    fun fireError(listener: IPlayerListener?, reason: String) = notifyError(listener, reason)
}
