package com.drareza.ui.screens.player

import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.AudioTrack
import android.os.SystemClock
import android.os.Looper
import android.provider.Settings
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import com.drareza.DrareZaApp
import com.drareza.SnapshotApplier
import com.drareza.data.repository.CredentialsManager
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowSurfaceView
import stubs.backend.BackendServer

/**
 * What the player tests share (not a test): the backend stand-in, an active device's values handed
 * to the real app's CredentialsManager by the test code alone, PlayerActivity opened with the extras
 * PlayerLaunchJob puts, the TV's surface, and a pump for the main looper and the compose clock.
 */
abstract class PlayerHarness {
    companion object {
        /** This suite's own account and bearer token on the shared stand-in (its saves and screens stay apart). */
        const val ACCESS_TOKEN = "player-access-token"
        const val PROFILE = "7000456-01"

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    /** The TV's part: a SurfaceView whose holder has a surface (Robolectric's fake holder has none). */
    @Implements(SurfaceView::class)
    class TvSurfaceView : ShadowSurfaceView() {
        private val tvHolder = TvHolder()

        @Implementation
        override fun getHolder(): SurfaceHolder = tvHolder
    }

    /**
     * The TV's part: an AudioTrack that plays in real time. Robolectric's counts every written frame
     * as played at once (a VOD would end as soon as it starts); here the head moves with the clock.
     */
    @Implements(AudioTrack::class)
    class RealTimeAudioTrack : ShadowAudioTrack() {
        @field:RealObject
        lateinit var track: AudioTrack
        private var playedMs = 0L
        private var since = -1L

        private fun elapsedMs() = playedMs + if (since >= 0) SystemClock.uptimeMillis() - since else 0L

        @Implementation
        override fun play() {
            super.play()
            if (since < 0) since = SystemClock.uptimeMillis()
        }

        @Implementation
        protected fun pause() {
            playedMs = elapsedMs()
            since = -1
            Shadow.directlyOn<Unit, AudioTrack>(track, AudioTrack::class.java, "pause")
        }

        @Implementation
        override fun flush() {
            super.flush()
            playedMs = 0L
            if (since >= 0) since = SystemClock.uptimeMillis()
        }

        @Implementation
        override fun getPlaybackHeadPosition(): Int =
            minOf(super.getPlaybackHeadPosition().toLong(), elapsedMs() * track.sampleRate / 1000).toInt()
    }

    class TvHolder : ShadowSurfaceView.FakeSurfaceHolder() {
        private val tvSurface by lazy { Surface(SurfaceTexture(0)) }
        override fun getSurface(): Surface = tvSurface

        /** The host creates the surface: every callback is told, as the window does. */
        fun create() {
            callbacks.toList().forEach { it.surfaceCreated(this) }
            callbacks.toList().forEach { it.surfaceChanged(this, 0, 1920, 1080) }
        }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    val app: DrareZaApp get() = ApplicationProvider.getApplicationContext()
    val component: AppComponent get() = app.generatedComponent() as AppComponent
    val credentials: CredentialsManager get() = component.credentialsManager()
    private val opened = mutableListOf<ActivityController<PlayerActivity>>()

    @Before
    fun activeDevice() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAccountNumber("7000456")
        credentials.saveAuthTokens(ACCESS_TOKEN, "player-refresh-token", 172800L)
        credentials.saveOsp1Token("tok1")
        credentials.saveOsp2Token("tok2")
        credentials.saveAcsCredentials("https://acs.example", null, "acs-token", "a1b2c3d4e5f60718", false, false)
    }

    @After
    fun closePlayers() {
        opened.forEach { c -> runCatching { if (!c.get().isDestroyed) c.pause().stop().destroy() } }
        pump(100)
    }

    fun pump(millis: Long) {
        val step = minOf(millis, 500L)
        repeat((millis / step).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            compose.mainClock.advanceTimeBy(step)
            Thread.sleep(5)
        }
    }

    fun await(timeoutMs: Long = 20_000, step: Long = 50, test: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && !test()) pump(step)
        return test()
    }

    /** The extras PlayerLaunchJob puts on the intent (strings, Long startPosition, Int season/episode). */
    fun playerIntent(vararg extras: Pair<String, Any>): Intent =
        Intent(app, PlayerActivity::class.java).apply {
            for ((k, v) in extras) when (v) {
                is String -> putExtra(k, v)
                is Long -> putExtra(k, v)
                is Int -> putExtra(k, v)
                else -> error("extra $k")
            }
        }

    /** Opens PlayerActivity from [intent], and the TV creates its surface. */
    fun open(intent: Intent): PlayerActivity {
        val c = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        opened += c
        val activity = c.get()
        (activity.surfaceView!!.holder as TvHolder).create()
        return activity
    }

    fun controller(activity: PlayerActivity) = opened.first { it.get() === activity }

    /** The engine reached READY and its position moves on. */
    fun awaitPlaying(activity: PlayerActivity): Pair<Long, Long> {
        check(await { activity.wrapper?.isReady == true || activity.isFinishing }) {
            "not ready: url=${activity.streamUrl} state=${activity.wrapper?.playbackState} error=${activity.wrapper?.playbackError}"
        }
        check(!activity.isFinishing) { "player finished: url=${activity.streamUrl}" }
        val first = activity.wrapper!!.currentPosition
        await(5_000) { activity.wrapper!!.currentPosition >= first + 500 }
        return first to activity.wrapper!!.currentPosition
    }

    fun shown(text: String): Boolean =
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun reports(kind: String): List<Map<String, Any?>> =
        BackendServer.shared().service().reports().filter { it["kind"] == kind }
}
