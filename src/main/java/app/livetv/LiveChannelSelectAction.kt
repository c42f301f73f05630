/*
 * Handles a live channel being chosen, in one of two ways. With auto-switch on and a different
 * stream picked, it resets the shared playback states in place and bumps the switch counter.
 * Otherwise it saves focus memory and watch history, marks adult channels, builds a player URL and
 * sends it through the profile PIN gate. The constructor's mutable states are shared with the
 * caller, so every write here shows up in its UI.
 */
package app.livetv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drareza.data.model.EpgListing
import com.drareza.data.model.LiveChannel
import com.drareza.player.PlaySessionMintStore
import app.catalog.LogoUrls
import app.epg.view.ProgramGridView
import favorites.ContentType
import app.home.LoadMessageStateAction
import app.navigation2.ChannelMemory
import app.navigation2.FocusMemory
import app.navigation2.FocusRoute
import app.navigation2.PlayerUrlBuilder
import app.player.ui.ProfileGate

internal class LiveChannelSelectAction(
    private val autoSwitch: Boolean,
    private val knownKey: Boolean,
    private val sessionRef: MutableState<ProgramGridView?>,
    private val viewModel: LiveTvViewModel,
    private val switchInProgress: MutableState<Boolean>,
    private val pendingChurnChannelId: MutableState<String?>,
    private val currentStreamId: MutableState<String?>,
    private val categoryId: MutableState<String?>,
    private val sourceTag: MutableState<String>,
    private val savedPositionMs: MutableState<Number>,
    private val currentEpg: MutableState<EpgListing?>,
    private val isPlaying: MutableState<Boolean>,
    private val currentChannel: MutableState<LiveChannel?>,
    private val playbackKey: MutableState<String?>,
    private val channelName: MutableState<String?>,
    private val currentListing: MutableState<EpgListing?>,
    private val pendingPin: MutableState<Boolean>,
    private val switchSequence: MutableIntState,
) : Function3<LiveChannel, Int, Long?, Unit> {
    /**
     * `rowKey` can be -1 when ChannelClickAction forwards a click in mode 0; with no selection
     * info, that -1 becomes the stored row index.
     */
    override fun invoke(channel: LiveChannel, rowKey: Int, now: Long?) {
        switchInProgress.value = false
        // The in-progress flag is cleared first, so it is reset even when a pending churn channel
        // makes the call return early.
        if (pendingChurnChannelId.value != null) return

        // This branch is taken only when the stream actually changes, so re-selecting the playing
        // stream falls through to the full path below.
        if (autoSwitch && currentStreamId.value != channel.streamId) {
            // The old stream's mint session is cleared only if it is still active, and only when a
            // previous stream id exists.
            currentStreamId.value?.takeIf { it != channel.streamId }?.let { previous ->
                PlaySessionMintStore.clearIfActive(PlaySessionMintStore.liveKey(previous))
            }
            isPlaying.value = false
            currentEpg.value = null
            currentListing.value = null
            pendingPin.value = false
            currentChannel.value = channel
            currentStreamId.value = channel.streamId
            // The nanoTime suffix makes every switch produce a distinct key, even for the same
            // stream id and name.
            playbackKey.value = "${channel.streamId}|${channel.name}|${System.nanoTime()}"
            channelName.value = channel.name
            // The auto-switch path returns right after this, so it writes no focus memory or watch
            // history.
            switchSequence.intValue = switchSequence.intValue + 1
            return
        }

        // The grid's selection info is read only when `knownKey` is set; otherwise every fallback
        // below uses the saved position, `now` and `rowKey`.
        val info = if (knownKey) sessionRef.value?.getSelectionInfo() else null
        val selectionStreamId = channel.streamId
        val selectionCategoryId = categoryId.value
        val selectionSource = FocusRoute.LIVE_TV
        val selectionTag = sourceTag.value.takeUnless { it.isBlank() }
        val positionMs = info?.rowKey?.toLong() ?: savedPositionMs.value.toLong()
        // Equivalent to `info?.playedAt ?: now`: for example, info present but playedAt null gives
        // `now`.
        val playedAt = info?.playedAt.takeUnless { info == null || it == null } ?: now
        val epgPosition = info?.epgPosition ?: rowKey
        FocusMemory.lastFocusState = ChannelMemory(
            channelId = selectionStreamId,
            categoryId = selectionCategoryId,
            region = selectionTag,
            timeAnchorEpoch = positionMs,
            programStartEpoch = playedAt,
            channelRowIndex = epgPosition,
        )
        FocusMemory.lastRouteState = selectionSource
        viewModel.channelWatchHistoryManager.recordWatch(
            type = ContentType.LIVE_TV,
            channelId = channel.streamId,
            channelName = channel.name,
        )

        // Adult channels are remembered by stream id, and load generation is bumped only when the
        // selected category is itself adult.
        if (channel.isAdult == 1) {
            viewModel.adultStreamIdSet.add(channel.streamId)
            if (viewModel.isAdultCategory(viewModel.selectedCategoryId.value)) {
                viewModel.bumpLoadGeneration()
            }
        }
        currentEpg.value = null

        isPlaying.value = true
        val playUrl = PlayerUrlBuilder.playerUrl(
            "live",
            channel.streamId,
            channel.name,
            null,
            channel.isLive,
            channel.rawIsLiveLog,
            LogoUrls.channelIconUrl(channel),
        )
        // The casts are unchecked because of generic erasure; the last argument marks whether this
        // channel needs the PIN.
        @Suppress("UNCHECKED_CAST")
        ProfileGate.requestPin(
            null,
            LoadMessageStateAction(
                playUrl,
                pendingChurnChannelId as MutableState<Any?>,
                currentStreamId as MutableState<Any?>,
                currentChannel as MutableState<Any?>,
                playbackKey as MutableState<Any?>,
                channelName as MutableState<Any?>,
                1,
            ),
            channel.isAdult == 1,
        )
    }
}
