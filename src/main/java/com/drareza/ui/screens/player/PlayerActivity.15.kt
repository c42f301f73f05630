package com.drareza.ui.screens.player

import H.A0_2
import H.Q0_2
import H.a0_2
import H.a1_2

import K.W_2
import K.Z0_2
import K.o0_2
import K.q

import android.view.SurfaceHolder
import android.view.View
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.FillElement

import ads.flow.Q_2
import com.drareza.data.api.CompositeKeyHashes
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener

import d0.M_2

import dagger.hilt.android.AndroidEntryPoint

import app.update2.f_2

@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), SurfaceHolder.Callback, IPlayerListener {

    /**
     * Gates every transport action on a live stream: play/pause, seeks and seek previews pass
     * through on live only while this is true.
     */
    private var liveHlsTimeshift = false
    private var subtitleOverlay: TextView? = null
    /**
     * Last position the user committed a seek to, or null while none has been committed.
     */
    private var userSeekTargetMs: Long? = null
    /**
     * Wall-clock time in milliseconds at which userSeekTargetMs was last set; 0 until the first
     * commit.
     */
    private var userSeekTargetSetMs = 0L
    internal val _currentPosition: Q_2<Long>
    private val _isSubtitleEnabled: Q_2<Boolean>
    private val _showSettingsModal: Q_2<Boolean>
    internal val _isSeeking: Q_2<Boolean>
    private val _seekPosition: Q_2<Long>
    internal val _showControls: Q_2<Boolean>

    enum class EndedPageKind {
        EXIT,
        UP_NEXT,
    }

    // LazyRow content of the episode rail: one card per episode.
    private fun episodeRailRow(
        railItemsState: Z0_2<List<EpisodeRailItem>>,
        focusIndex: Int,
        focusRequestState: Z0_2<Boolean>,
        lazyRow: t.r_2,
    ) {
        // The row length comes from the rail state at composition time, so each index passed to
        // episodeRailCard must stay below this size.
        val size = episodeRailItems(railItemsState).size
        n.t0_2.o(
            lazyRow, size, null,
            S.a_2(139842193, { itemScope: t.c_2, index: Int, itemComposer: K.m_2, itemChanged: Int ->
                episodeRailCard(focusIndex, focusRequestState, railItemsState, itemScope, index, itemComposer, itemChanged)
            }, true),
            6,
        )
    }

    // One episode card: grows while focused, requests focus when it is the target index, and
    // gets a border while current or focused.
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    private fun episodeRailCard(
        focusIndex: Int,
        focusRequestState: Z0_2<Boolean>,
        railItemsState: Z0_2<List<EpisodeRailItem>>,
        itemScope: t.c_2,
        index: Int,
        composer: K.m_2,
        changed: Int,
    ) {
        // Bits 0x30 of changed describe the index argument; when neither is set, they are filled
        // in from the composer as 32 or 16.
        val dirty = if ((changed and 0x30) == 0) changed or (if ((composer as q).d(index)) 32 else 16) else changed
        // The body is skipped through P only when the masked bits equal 144 and C() holds;
        // otherwise the card is rebuilt.
        if ((dirty and 0x91) == 144 && (composer as q).C()) {
            (composer as q).P()
        } else {
            val item = episodeRailItems(railItemsState)[index]
            val q2 = composer as q
            var focusedValue = app.category.L()
            val empty: W_2 = K.l_2.a
            // The identity check against the empty marker means the focus state is created once
            // per card, starting unfocused, and then reused.
            if (focusedValue === empty) {
                focusedValue = K.d_2.Q(false, W_2.k)
                q2.f0(focusedValue)
            }
            val focusedState = focusedValue as K.d0_2<Boolean>
            // A focused card is 170x90 and an unfocused one 150x78, so focus changes resize the
            // card.
            val width = if (isRailCardFocused(focusedState)) 170f else 150f
            val height = if (isRailCardFocused(focusedState)) 90f else 78f
            val requesterValue = app.category.L()
            val focusRequester = (if (requesterValue === empty) n.t0_2.q(q2) else requesterValue) as b0.o_2
            // Only the card at focusIndex runs the focus effect. Every V call in these methods is
            // paired with one p(false) on the same path, so a new branch needs both.
            if (index == focusIndex) {
                app.category.V(-78963172)
                val focusRequested = episodeRailFocusRequested(focusRequestState)
                val stateChanged = q2.f(focusRequestState)
                var effect = app.category.L()
                // The effect is rebuilt when focusRequestState changed or none is stored yet.
                if (stateChanged || effect === empty) {
                    effect = EpisodeRailFocusEffect(focusRequester, focusRequestState, null)
                    q2.f0(effect)
                }
                K.d_2.g(effect as H3.n_2, q2, focusRequested)
            } else {
                app.category.V(-164264911)
            }
            q2.p(false)
            // The current episode always gets the accent border, even when it is focused as well.
            val borderColor: Long = if (item.isCurrent) {
                M_2.d(4279923688L)
            } else if (isRailCardFocused(focusedState)) {
                d0.u_2.e
            } else {
                d0.u_2.i
            }
            val companion: W.o_2 = W.l_2.a
            val sizedModifier: W.o_2 = androidx.compose.ui.focus.a_2.b(
                androidx.compose.foundation.layout.c_2.l(companion, width, height),
                focusRequester,
            )
            var focusCallback = app.category.L()
            if (focusCallback === empty) {
                focusCallback = { focusState: b0.r_2 -> onRailCardFocusChanged(focusedState, focusState) }
                q2.f0(focusCallback)
            }
            val focusableModifier: W.o_2 = androidx.compose.foundation.f_2.b(
                androidx.compose.ui.focus.a_2.c(sizedModifier, focusCallback as H3.k_2),
                true,
                null,
            )
            // `or` evaluates both checks every time. The handler is rebuilt when the item or this
            // activity changes.
            val keyHandlerChanged = q2.f(item) or q2.h(this)
            var keyHandler = app.category.L()
            if (keyHandlerChanged || keyHandler === empty) {
                keyHandler = EpisodeRailKeyHandler(item, this)
                q2.f0(keyHandler)
            }
            val cardModifier: W.o_2 = androidx.compose.ui.input.key.a_2.a(focusableModifier, keyHandler as H3.k_2)
                .c(if (!d0.u_2.d(borderColor, d0.u_2.i)) h.d_2.p(companion, 2f, borderColor, y.e_2.a(6f)) else companion)
            val cardColor = M_2.d(4280163870L)
            Q0_2.a(
                cardModifier, y.e_2.a(6f), cardColor, 0L, 0.0f, 0.0f, null,
                S.b_2.c(1455592022, { cardComposer: K.m_2, cardChanged: Int ->
                    episodeRailCardContent(item, cardComposer, cardChanged)
                }, q2),
                q2, 12583296, 120,
            )
        }
    }

    // Card body: thumbnail with a dark scrim, season/episode label and title, a badge on the
    // current episode and the watch progress bar.
    private fun episodeRailCardContent(item: EpisodeRailItem, composer: K.m_2, changed: Int) {
        if ((changed and 3) == 2 && (composer as q).C()) {
            (composer as q).P()
        } else {
            val companion = W.l_2.a
            val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.c
            val boxMeasurePolicy = s.m_2.e(W.b_2.f, false)
            val q2 = composer as q
            val boxKeyHash = app.category.P
            val boxLocals: o0_2 = q2.m()
            val boxModifier = W.a_2.d(composer, fillMaxSize)
            val nodeConstructor: f_2 = v0.g_2.b
            val applier = q2.a
            app.category.Z()
            if (app.category.O) {
                q2.l(nodeConstructor)
            } else {
                q2.i0()
            }
            val setMeasurePolicy = v0.g_2.f
            K.d_2.Y(setMeasurePolicy, composer, boxMeasurePolicy)
            val setLocals = v0.g_2.e
            K.d_2.Y(setLocals, composer, boxLocals)
            val setKeyHash = v0.g_2.g
            // The key hash is written when the node is new or the stored value differs.
            if (app.category.O || app.category.L() != boxKeyHash) {
                CompositeKeyHashes.applyCompositeKeyHash(boxKeyHash, q2, boxKeyHash, setKeyHash)
            }
            val setModifier = v0.g_2.d
            K.d_2.Y(setModifier, composer, boxModifier)
            val boxScope = androidx.compose.foundation.layout.b_2.a
            M.e_2.d(
                item.imageUrl, item.title, fillMaxSize, imageLoader, t0.h_2.a, null, null, 0L, false,
                null, null, composer, 24960, 0, 2016,
            )
            s.m_2.a(androidx.compose.foundation.a_2.b(fillMaxSize, d0.u_2.c(d0.u_2.b, 0.5f), M_2.a), composer, 6)
            val labelModifier = androidx.compose.foundation.layout.a_2.i(boxScope.a(companion, W.b_2.l), 6f)
            val columnMeasurePolicy = s.s_2.a(s.h_2.c, W.b_2.q, composer, 0)
            val columnKeyHash = app.category.P
            val columnLocals: o0_2 = q2.m()
            val columnModifier = W.a_2.d(composer, labelModifier)
            app.category.Z()
            if (app.category.O) {
                q2.l(nodeConstructor)
            } else {
                q2.i0()
            }
            K.d_2.Y(setMeasurePolicy, composer, columnMeasurePolicy)
            K.d_2.Y(setLocals, composer, columnLocals)
            if (app.category.O || app.category.L() != columnKeyHash) {
                CompositeKeyHashes.applyCompositeKeyHash(columnKeyHash, q2, columnKeyHash, setKeyHash)
            }
            K.d_2.Y(setModifier, composer, columnModifier)
            // Example: season 2, episode 5 gives "S2 E5".
            val episodeLabel = "S${item.seasonNumber} E${item.episodeNumber}"
            val white = d0.u_2.e
            a1_2.b(
                episodeLabel, null, white, L2.u_2.m0(12), null, J0.k_2.k, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, 200064, 0, 131026,
            )
            val title = item.title
            // A null or blank title adds no second text line.
            if (title != null && !title.isBlank()) {
                app.category.V(-3413349)
                a1_2.b(
                    title, null, d0.u_2.c(white, 0.8f), L2.u_2.m0(10), null, null, null, 0L, null, null, 0L,
                    2, false, 1, 0, null, null, composer, 3456, 3120, 120818,
                )
            } else {
                app.category.V(-93040208)
            }
            q2.p(false)
            q2.p(true)
            if (item.isCurrent) {
                app.category.V(-1677503791)
                val currentColor = M_2.d(4279923688L)
                val badgeShape: y.d_2 = y.e_2.a(3f)
                Q0_2.a(
                    androidx.compose.foundation.layout.a_2.i(boxScope.a(companion, W.b_2.h), 4f), badgeShape, currentColor,
                    0L, 0.0f, 0.0f, null, PlayerActivityComposables.currentEpisodeBadge, composer, 12583296, 120,
                )
                q2.p(false)
            } else {
                app.category.V(-1767898458)
                q2.p(false)
            }
            // A progress of 0.01 or less shows no bar, so an item at 0.005 has none.
            if (item.watchProgress > 0.01f) {
                app.category.V(-1676177022)
                val itemChanged = q2.f(item)
                var progress = app.category.L()
                // The progress lambda reads the item, so it is replaced whenever the item changes.
                if (itemChanged || progress === K.l_2.a) {
                    progress = { watchProgressOf(item) }
                    q2.f0(progress)
                }
                A0_2.b(
                    progress as H3.a_2,
                    androidx.compose.foundation.layout.c_2.f(
                        androidx.compose.foundation.layout.c_2.d(boxScope.a(companion, W.b_2.m), 1.0f), 3f,
                    ),
                    d0.u_2.f, d0.u_2.c(white, 0.3f), 0, 0.0f, null, composer, 3456,
                )
            } else {
                app.category.V(-1767898458)
            }
            q2.p(false)
            q2.p(true)
        }
    }

    private fun watchProgressOf(item: EpisodeRailItem): Float {
        return item.watchProgress
    }

    private fun isRailCardFocused(focusedState: K.d0_2<Boolean>): Boolean {
        return focusedState.value
    }

    private fun setRailCardFocused(focusedState: K.d0_2<Boolean>, focused: Boolean) {
        focusedState.value = focused
    }

    private fun onRailCardFocusChanged(focusedState: K.d0_2<Boolean>, focusState: b0.r_2) {
        setRailCardFocused(focusedState, (focusState as b0.s_2).b())
    }

    // Transport actions on a live stream only apply while HLS timeshift is available.
    private fun onPlayPauseRequested(isLive: Boolean) {
        // On live without timeshift, the request is ignored.
        if (!isLive || liveHlsTimeshift) {
            onPlayPause()
        }
    }

    private fun onSeekToRequested(isLive: Boolean, player: IPlayer, positionMs: Long) {
        if (!isLive || liveHlsTimeshift) {
            player.seekTo(positionMs)
        }
    }

    private fun onSeekByRequested(isLive: Boolean, offsetMs: Long) {
        if (!isLive || liveHlsTimeshift) {
            seekBy(offsetMs)
        }
    }

    private fun noOpControlsAction() {
    }

    private fun noOpControlsSecondaryAction() {
    }

    /**
     * A preview only updates the seek UI state; the player is not moved until onSeekCommit.
     */
    private fun onSeekPreview(isLive: Boolean, positionMs: Long) {
        if (!isLive || liveHlsTimeshift) {
            _isSeeking.value = true
            _seekPosition.value = positionMs
        }
    }

    /**
     * Does nothing on live without timeshift, so the preview state stays as it was.
     */
    private fun onSeekCommit(isLive: Boolean, player: IPlayer) {
        if (!isLive || liveHlsTimeshift) {
            val targetMs = _seekPosition.value
            // Keeps the requested target and the moment it was requested in userSeekTargetMs and
            // userSeekTargetSetMs.
            userSeekTargetMs = targetMs
            userSeekTargetSetMs = System.currentTimeMillis()
            player.seekTo(targetMs)
            // The shown position jumps to the target at once instead of waiting for the player to
            // report it.
            _currentPosition.value = targetMs
            _isSeeking.value = false
        }
    }

    private fun openSettingsModal() {
        _showSettingsModal.value = true
    }

    private fun navigateBack() {
        onBackPressed()
    }

    private fun revealControls() {
        _showControls.value = true
    }

    private fun noOpOverlayAction() {
    }

    private fun onSubtitleTrackSelected(player: IPlayer, trackIndex: Int) {
        player.setSubtitleTrack(trackIndex)
        // The enabled flag is read back from the player after the change rather than inferred from
        // trackIndex.
        _isSubtitleEnabled.value = player.isSubtitleEnabled()
        // A negative index hides the subtitle overlay; it is left as is when no overlay exists.
        if (trackIndex < 0) {
            val overlay: View? = subtitleOverlay
            overlay?.visibility = View.GONE
        }
    }

    private fun onAudioTrackSelected(player: IPlayer, trackIndex: Int) {
        player.setAudioTrack(trackIndex)
    }

    private fun onToggleSubtitlesRequested(player: IPlayer) {
        player.toggleSubtitles()
        // The new state is saved as the default, and the overlay is hidden when subtitles end up
        // off.
        val subtitleEnabled = player.isSubtitleEnabled()
        _isSubtitleEnabled.value = subtitleEnabled
        persistSubtitlesEnabledDefault(subtitleEnabled)
        if (!subtitleEnabled) {
            val overlay: View? = subtitleOverlay
            overlay?.visibility = View.GONE
        }
    }

    private fun closeSettingsModal() {
        _showSettingsModal.value = false
        // Closing the settings also brings the controls back.
        _showControls.value = true
    }

    // Forward icon for a positive seek amount, rewind icon otherwise.
    private fun seekFeedbackIcon(secondsState: Z0_2<Int?>, composer: K.m_2, changed: Int) {
        if ((changed and 3) == 2 && (composer as q).C()) {
            (composer as q).P()
        } else {
            // Throws if the amount is null, so this must only compose while a seek amount is set.
            val seconds = seekFeedbackIconSeconds(secondsState)!!
            val icon = if (seconds > 0) d2.a_2.b.value as j0.f_2 else d2.a_2.c.value as j0.f_2
            val white = d0.u_2.e
            a0_2.a(
                icon, null,
                androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.layout.c_2.k(W.l_2.a, 64f), 16f),
                white, composer, 3504, 0,
            )
        }
    }

    // Seek amount label such as "+10s" or "-10s".
    private fun seekFeedbackLabel(secondsState: Z0_2<Int?>, composer: K.m_2, changed: Int) {
        if ((changed and 3) == 2 && (composer as q).C()) {
            (composer as q).P()
        } else {
            // Only positive amounts get a sign: 10 gives "+10s", -10 gives "-10s" and 0 gives
            // "0s". Throws if the amount is null.
            val seconds = seekFeedbackSeconds(secondsState)!!
            val label = if (seconds > 0) {
                "+${seekFeedbackSeconds(secondsState)}s"
            } else {
                "${seekFeedbackSeconds(secondsState)}s"
            }
            val white = d0.u_2.e
            val fontSize = L2.u_2.m0(48)
            val fontWeight = J0.k_2.k
            a1_2.b(
                label, androidx.compose.foundation.layout.a_2.j(W.l_2.a, 32f, 16f), white, fontSize, null, fontWeight, null, 0L, null,
                null, 0L, 0, false, 0, 0, null, null, composer, 200112, 0, 131024,
            )
        }
    }

    private fun endedPageVisible(state: Z0_2<Boolean>): Boolean {
        return state.value
    }

    private fun endedPageKind(state: Z0_2<EndedPageKind>): EndedPageKind {
        return state.value
    }

    private fun endedPageCounter(state: Z0_2<Int>): Int {
        return state.value
    }

    private fun endedPageEpisode(state: Z0_2<EpisodeRailItem>): EpisodeRailItem {
        return state.value
    }
}
