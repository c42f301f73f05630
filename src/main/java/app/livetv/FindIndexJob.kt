/*
 * Looks up the stream's position in the current channel list and passes it to loadRowEpg, -1 when
 * absent.
 */
package app.livetv

internal class FindIndexJob(
    private val viewModel: LiveTvViewModel,
    private val providerId: Long,
    private val streamId: String
) {
    suspend fun execute() {
        val index = viewModel.channels.value.indexOfFirst { it.streamId == streamId }
        viewModel.loadRowEpg(providerId, index)
    }
}
