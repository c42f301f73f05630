/*
 * Starts a LiveChannel through playAdultChannel from the position the view model reports for its
 * streamId, passing onSelect along. Every kind behaves the same, and invoke always returns Unit.
 */
package app.adult

import com.drareza.data.model.LiveChannel

class ChannelPlayAction(
    val repository: AdultViewModel,
    val onSelect: Function1<Any?, Any?>,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // A value that is not a LiveChannel makes this cast throw.
                val channel = value as LiveChannel
                val startPositionMs = repository.positionOf(channel.streamId)
                playAdultChannel(channel, startPositionMs, onSelect)
            }

            else -> {
                val channel = value as LiveChannel
                val startPositionMs = repository.positionOf(channel.streamId)
                playAdultChannel(channel, startPositionMs, onSelect)
            }
        }
        return Unit
    }
}
