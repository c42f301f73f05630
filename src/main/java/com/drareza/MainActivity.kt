/*
 * Hosts the app's Compose UI in one activity and coordinates its start-up and lifecycle side work.
 * onCreate either shows an incompatible-device screen on API 23 and below and stops there, or
 * installs the back callback, may start the DoH VPN, reads a search query from the launching
 * intent, schedules one-shot first-frame work and sets the nav host as content. The first-frame
 * work is handed to a draw listener and to a 3-second fallback post, and the first to run does it:
 * it starts the heartbeat and auto-restart services and asks for VPN consent. onResume and onPause
 * start and stop the heartbeat, onStop releases browse state while PlayerActivity is in front, and
 * the next onResume restores it. Compose state holders such as searchQuery are shared by intent
 * handling, the nav host and these lifecycle hooks.
 */
package com.drareza

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.navigation2.DrareZaNavHost
import app.navigation2.FocusMemory
import app.navigation2.restoreBreadcrumb
import app.update.UpdateChecker
import app.catalog.DeviceIdentifiers
import app.catalog.DeviceUtil
import app.catalog.BrowseMemoryCoordinator
import app.core2.DrawOnceListener as FirstFrameDrawListener
import app.core2.BaseActivity as Hilt_MainActivity
import androidx.compose.ui.input.key.KeyInputModifierNode as KeyHandler
import back.BackInterceptors
import browse.BrowseState
import com.drareza.data.repository.AcsHeartbeatManager
import com.drareza.data.repository.ActivityTracker
import com.drareza.network.DohVpnService
import com.drareza.network.PlaybackSessionGuard
import com.drareza.ui.screens.player.PlayerActivity
import app.catalog.StartupTracer as StartupTrace
import components.DeviceIdLabel
import dagger.hilt.android.EntryPointAccessors
import java.util.UUID
import main.MainBackCallback

class MainActivity : Hilt_MainActivity() {

        @JvmField var keyHandler: KeyHandler? = null
        /**
         * Assigned by startSessionServices and null until then. onResume starts it and onPause
         * stops it, so after the first-frame work the heartbeat runs only while this activity is
         * in the foreground.
         */
        @JvmField var heartbeatManager: AcsHeartbeatManager? = null
        /**
         * True between onResume and onPause. startSessionServices reads it to decide whether to
         * start the heartbeat at once or leave it to the next onResume, and logLifecycleState
         * prints it.
         */
        var resumed: Boolean = false

        // One-shot launch guards.
        @Volatile private var startupScheduled = false
        /**
         * Set by the first run of the shared first-frame Runnable. The draw listener and the 3000
         * ms fallback post both call that Runnable, and this flag makes only the first caller do
         * the work.
         */
        @Volatile private var compatibilityChecked = false
        /**
         * Bound to the main looper, so the fallback first-frame Runnable runs on the UI thread
         * like the draw listener does.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Records that a Back DOWN reached this activity since the last Back UP or onResume. A
         * Back UP is acted on only when this is set, so an UP with no DOWN seen here is dropped,
         * for example right after onResume cleared it.
         */
        private var backKeyDown = false

        companion object {
                private val UNUSED_UUID: UUID = UUID(-1301668207276963122L, -6645017420763422227L)
        }
        @Volatile private var configChanging = false
        private val browseState   = mutableStateOf<BrowseState?>(null)
        private val mediaState    = mutableStateOf<Any?>(null)
        /**
         * Becomes true only after startSessionServices has obtained the heartbeat manager. It
         * guards that method against a second run and tells onResume whether to restart the
         * heartbeat.
         */
        @JvmField val heartbeatEnabled = mutableStateOf(false)
        /**
         * A non-null value marks that onStop released browse state for playback. onResume clears
         * it and asks the coordinator to restore. onStop stores the search query or an empty
         * string, so the marker is set even when there is no query.
         */
        private val pendingBrowseQuery = mutableStateOf<String?>(null)

        /** Launcher for the VPN consent flow. */
        private val vpnPermissionLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                        // Start the DoH VPN service once the consent flow returns with consent.
                        if (result.resultCode == RESULT_OK) {
                                // Only RESULT_OK starts the service. A declined dialog leaves it
                                // stopped until a later activity instance runs
                                // askVpnConsentIfEnabled again. The launcher is a property
                                // initializer because registerForActivityResult must be called
                                // before the activity reaches STARTED.
                                runCatching { startService(Intent(this, DohVpnService::class.java)) }
                                        .onFailure { Log.w("MainActivity", "DoH VPN start failed (non-fatal): ${it.message}") }
                        }
                }
        /**
         * Holds the search text from the launching or a new intent. mainNavHost passes it as
         * initialQuery and its onSearch callback resets it to null. Because it is Compose state
         * read during composition, setting it from onNewIntent recomposes the nav host.
         */
        private val searchQuery   = mutableStateOf<String?>(null)

        /** The nav host's controller once composed (the start command prints its route). */
        @JvmField var navController: NavHostController? = null

        /**
         * Launcher PlayerLaunchJob starts PlayerActivity with (route player/...). Its result leaves
         * the player route for the route the player hands back, else the breadcrumb recorded at launch.
         */
        private val playerLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                        navController?.let {
                                // A returnRoute extra from the player wins. Without one, or
                                // without any result data, the breadcrumb FocusMemory holds is
                                // used. If the nav host has not composed yet, navController is
                                // null and nothing is restored.
                                restoreBreadcrumb(it, result.data?.getStringExtra("returnRoute") ?: FocusMemory.pendingBreadcrumb,
                                        UpdateChecker.getInstance(applicationContext))
                        }
                }

        private val showSplash = mutableStateOf(false)

    @Composable
    fun showConnectingScreen() {
            Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black),
                    contentAlignment = Alignment.Center,
            ) {
                    Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                            CircularProgressIndicator(
                                    modifier = Modifier.size(48.dp),
                                    color = Color(0xFF00A8E1),
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                            Text(
                                    text = "Connecting…",
                                    color = Color.White.copy(alpha = 0.7f),
                                    fontSize = 16.sp,
                            )
                    }
            }
        }
        /**
         * Back is screened here before the view tree sees it. A DOWN only sets backKeyDown. An
         * unmatched UP is swallowed, and a matched UP goes to the current BackInterceptors entry
         * first. Only if that entry is absent or declines does the event reach super, which leads
         * on to the back dispatcher and MainBackCallback. Example: DOWN, then UP with an
         * interceptor returning true, consumes the press, and no back callback runs.
         */
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                KeyEvent.keyCodeToString(event.keyCode)
                event.action
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                                backKeyDown = true
                        } else if (event.action == KeyEvent.ACTION_UP) {
                                // Back UP without a matching DOWN is consumed without dispatching.
                                if (!backKeyDown) {
                                        return true
                                }
                                // Cleared before interception, so a second UP without a new DOWN
                                // is swallowed rather than handled twice.
                                backKeyDown = false
                                val dispatcher = BackInterceptors.current
                                // A null interceptor, or one returning false, falls through to the
                                // normal dispatch below.
                                if (dispatcher != null && dispatcher.intercept()) {
                                        return true
                                }
                        }
                }
                val handler = keyHandler
                if (event.action == KeyEvent.ACTION_DOWN && handler != null) {
                        event.keyCode
                        event.action
                }
                // Compose can throw focus-related IllegalStateExceptions during key dispatch.
                // Treat that as handled so navigation cannot crash the app.
                return try {
                    super.dispatchKeyEvent(event)
                } catch (e: IllegalStateException) {
                    val msg = e.message.orEmpty()
                    // Only messages mentioning focus are treated as the Compose focus failure. Any
                    // other IllegalStateException is rethrown unchanged.
                    if (msg.contains("FocusRequester") ||
                        msg.contains("ActiveParent must have a focusedChild") ||
                        msg.contains("focusedChild")
                    ) {
                        Log.w(
                            "MainActivity",
                            "Suppressed Compose focus crash during key dispatch, consuming key: $msg",
                            e,
                        )
                        // Focus is requested in a later main-thread message, after the failing
                        // dispatch has unwound, so the next key finds a focused view.
                        window.decorView.post {
                            runCatching { window.decorView.requestFocus() }
                        }
                        // Reporting the key as consumed keeps it from being passed on to other
                        // handlers after the failure.
                        true
                    } else {
                        throw e
                    }
                }
        }
        /**
         * The app's screens: the nav host with the graph of NavGraphSetup, starting at the welcome
         * route (device activation first). Until the image loader singleton is reached the
         * connecting screen stays up. Before the start-up countdown of this version has run
         * (prefs prepared_version_code), leaving login passes through the "preparing" route.
         */
        @Composable
        fun mainNavHost() {
                // remember limits the Hilt lookup to the first composition. A failure is logged
                // and yields null. That cached null is not looked up again on recomposition, so
                // the connecting screen stays for the life of this composition.
                val imageLoader = remember {
                        runCatching {
                                EntryPointAccessors.fromApplication(applicationContext, DrareZaApp.AppEntryPoint::class.java)
                                        .networkModuleManual()
                        }.onFailure { Log.e("MainActivity", "image loader unavailable: ${it.message}", it) }.getOrNull()
                }
                if (imageLoader == null) {
                        showConnectingScreen()
                        return
                }
                val navController = rememberNavController()
                // Published for the playerLauncher callback. Reassigning it on recomposition is
                // harmless because rememberNavController keeps returning the same instance.
                this.navController = navController
                val needsPreparing = remember {
                        // Any stored value other than 1000280, including the default 0 when the
                        // key is missing, makes needsPreparing true. It is read once and kept by
                        // remember.
                        getSharedPreferences("drareza_prefs", MODE_PRIVATE).getInt("prepared_version_code", 0) != 1000280
                }
                // onLoginDone goes through the back dispatcher, so leaving login is handled by the
                // registered back callbacks, MainBackCallback among them. onExit finishes every
                // activity in the task, not just this one.
                DrareZaNavHost(
                        imageLoader = imageLoader,
                        modifier = Modifier.fillMaxSize(),
                        navController = navController,
                        startDestination = "welcome",
                        onLoginDone = { onBackPressedDispatcher.onBackPressed() },
                        needsPreparing = needsPreparing,
                        onSearch = { searchQuery.value = null },
                        playerLauncher = playerLauncher,
                        initialQuery = searchQuery.value ?: "",
                        onExit = { finishAffinity() },
                )
        }

        /**
         * Incompatible device screen - shown on API 23 and below.
         * Explains the codec limitation and recommends Fire TV Stick 4K Max.
         */
        @Composable
        fun showIncompatibleDevice(
            manufacturer: String,
            androidVersion: String,
            onClose: () -> Unit,
        ) {
            val deviceId = remember { mutableStateOf<String?>(null) }
            // Keyed on Unit, so the device key is fetched once after the first composition. Until
            // it arrives, the label receives null.
            LaunchedEffect(Unit) {
                deviceId.value = DeviceUtil.getDeviceKey(this@MainActivity).deviceKey
            }
            val code = deviceId.value
            var labelText = code
            if (code != null) {
                val namespace = DeviceIdentifiers.widevineUuid
                // An 8-character key is shown as two groups of four, for example abcd1234 becomes
                // abcd-1234. Other lengths are shown as they are.
                if (code.length == 8) {
                    val formatted = code.substring(0, 4) + "-" + code.substring(4, 8)
                    labelText = formatted
                }
            }
            // Back runs the same onClose as the button. On this path onCreate set no other
            // content, so there is nothing underneath to return to.
            BackHandler { onClose() }
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black).padding(48.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Title
                    Text(
                        text = "Device Not Compatible",
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Spacer(modifier = Modifier.padding(top = 24.dp))

                    // Details
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = "Device: $manufacturer",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Spacer(modifier = Modifier.padding(top = 6.dp))
                        Text(
                            text = "Android: $androidVersion",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                        )

                        Spacer(modifier = Modifier.padding(top = 22.dp))

                        // Explanation
                        Text(
                            text = "This device is missing video codecs required for playback.",
                            color = Color.White,
                            fontSize = 16.sp,
                        )

                        Spacer(modifier = Modifier.padding(top = 6.dp))

                        Text(
                            text = "These codecs are only available on Android 7.0 and above.",
                            color = Color.White,
                            fontSize = 16.sp,
                        )

                        Spacer(modifier = Modifier.padding(top = 18.dp))

                        // No-fix message
                        Text(
                            text = "There is no fix — the hardware cannot be updated.",
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )

                        Spacer(modifier = Modifier.padding(top = 18.dp))

                        Text(
                            text = "To use DrareZa, you'll need a newer device.",
                            color = Color.White,
                            fontSize = 16.sp,
                        )

                        Spacer(modifier = Modifier.padding(top = 6.dp))

                        Text(
                            text = "We recommend the Fire TV Stick 4K Max.",
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }

                    Spacer(modifier = Modifier.padding(top = 28.dp))

                    Button(
                        onClick = onClose,
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                    ) {
                        Text(
                            text = "CLOSE APP",
                            fontSize = 16.sp,
                        )
                    }
                }
                // Drawn after the centred column in the TopStart-aligned Box, so it sits in the
                // top-left corner of the padded area, above the text.
                DeviceIdLabel(labelText)
            }
        }
@Composable
        fun showSplashTitle() {
                Box(
                        modifier = Modifier.fillMaxSize().background(Color.Black),
                        contentAlignment = Alignment.Center,
                ) {
                        Text(
                                text = "DrareZa",
                                color = Color.White,
                                fontSize = 36.sp,
                                fontWeight = FontWeight.Bold,
                        )
                }
        }

        /**
         * Passes the tracker to PlaybackSessionGuard.clearStuckIfPlayerInactive and logs
         * isPlaybackActive before and after the call, for example true->false when the call reset
         * it. Called in onCreate, in the first-frame work and on every resume. Any exception,
         * including a failed Hilt lookup, is logged and ignored.
         */
        private fun logLifecycleState() {
                try {
                        val manager = EntryPointAccessors.fromActivity(this, MainEntryPoint::class.java)
                        val tracker: ActivityTracker = manager.activityTracker()
                        val beforePlaying = tracker.isPlaybackActive()
                        PlaybackSessionGuard.clearStuckIfPlayerInactive(tracker)
                        val afterPlaying = tracker.isPlaybackActive()
                        val trace = "onResume=$resumed playbackActive=$beforePlaying->$afterPlaying"
                        Log.i("IMAGE_TRACE", if (trace.isNotBlank()) "MAIN_LIFECYCLE | $trace" else "MAIN_LIFECYCLE")
                } catch (e: Exception) {
                    Log.w("MainActivity", "Playback egress safety clear skipped: ${e.message}")
                }
        }

        /**
         * Picks a search query from Assistant / search intents and publishes it.
         */
        private fun handleIntentQuery(intent: Intent?) {
                if (intent == null) return
                intent.action
                // Extras are tried in the order query, user_query, EXTRA_TEXT. Blank values count
                // as absent, so the first non-blank one wins, and null means none was found.
                val query = intent.getStringExtra("query")?.takeIf { it.isNotBlank() }
                        ?: intent.getStringExtra("query")?.takeIf { it.isNotBlank() }
                        ?: intent.getStringExtra("user_query")?.takeIf { it.isNotBlank() }
                        ?: intent.getStringExtra(Intent.EXTRA_TEXT)?.takeIf { it.isNotBlank() }
                        ?: intent.getStringExtra(Intent.EXTRA_TEXT)?.takeIf { it.isNotBlank() }
                // Search, media play-from-search and assist actions count as search intents
                // outright. Any other action counts only when it carries a non-blank query.
                val isSearchIntent = when (intent.action) {
                        Intent.ACTION_SEARCH, "android.media.action.MEDIA_PLAY_FROM_SEARCH",
                        Intent.ACTION_ASSIST -> true
                        else -> !query.isNullOrBlank()
                }
                // A blank or missing query changes nothing, so a plain launcher intent leaves any
                // earlier searchQuery as it was.
                if (isSearchIntent && !query.isNullOrBlank()) {
                        searchQuery.value = query
                }
        }

	    /**
	     * Order matters. The API check returns before any back callback, VPN start or first-frame
	     * hook is installed. The search query is read before setContent so the first composition
	     * already sees it.
	     */
	    override fun onCreate(savedInstanceState: Bundle?) {
	            super.onCreate(savedInstanceState)
	            StartupTrace.logStatus("MainActivity.onCreate", "start")
            // Runs before the API check, so the incompatible-device path also passes the tracker
            // through the playback guard.
            logLifecycleState()

	            // Devices on API 23 and below lack the required video codecs:
	            // show the incompatible device screen instead of the full UI.
		            if (Build.VERSION.SDK_INT <= 23) {
		                    StartupTrace.logStatus("First Compose frame scheduled", "incompatible_device")
		                    setContent {
		                        showIncompatibleDevice(
	                            manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() },
	                            androidVersion = Build.VERSION.RELEASE,
	                            onClose = { finishAffinity() },
	                        )
		                    }
	                    StartupTrace.logStatus("MainActivity.onCreate", "end_incompatible_device")
	                    // Returning here leaves the heartbeat, auto restart, VPN and search
	                    // handling unstarted on these devices.
	                    return
	            }

            Log.w("MainActivity", "⚠️ DEVICE VALIDATION DISABLED - All devices allowed")
		            // Registered with this activity as lifecycle owner, so it is removed when the
		            // activity is destroyed. Callbacks added later by composables are tried before
		            // it, because the dispatcher runs the most recently added enabled callback
		            // first.
		            onBackPressedDispatcher.addCallback(this, MainBackCallback(this))

	            intent
	            enableEdgeToEdge()

	        // Start the DoH VPN only when the user enabled it and consent was already granted.
		        val prefs = getSharedPreferences("drareza_prefs", MODE_PRIVATE)
		        // Skipped when the setting is off or the service already reports itself active.
		        if (prefs.getBoolean("doh_vpn_enabled", false) && !DohVpnService.isActive()) {
	            try {
	                // prepare returns null when consent is already held, so the service starts
	                // here only then. Otherwise consent is asked later by askVpnConsentIfEnabled.
	                val intentPrep = android.net.VpnService.prepare(this)
	                if (intentPrep == null) {
	                    startService(Intent(this, DohVpnService::class.java))
                    Log.i("MainActivity", "DoH VPN started (user-enabled)")
                }
            } catch (e: Exception) {
                Log.w("MainActivity", "DoH VPN start failed (non-fatal): ${e.message}")
            }
        }

	        // Handle the launching intent for search queries
	        handleIntentQuery(intent)

	        // Keeps the draw listener and the fallback post from being installed twice for this
	        // activity instance.
	        if (!startupScheduled) {
                startupScheduled = true
		                // Both triggers share this Runnable and compatibilityChecked lets only the
		                // first do the work. For example, if the first frame draws at 800 ms, the
		                // 3000 ms post later finds the flag already set.
		                val onFirstFrame = Runnable {
                        if (!compatibilityChecked) {
                                compatibilityChecked = true
                                logLifecycleState()
                                startSessionServices()
                                askVpnConsentIfEnabled()
                        }
                }
                // Fallback for when no draw triggers the work within 3 seconds. The post is never
                // removed; when it fires it finds the work already done.
                mainHandler.postDelayed({ onFirstFrame.run() }, 3000L)
                // Run the first-frame work on the first draw, with the delayed post as fallback.
                val decorView = window.decorView
                decorView.viewTreeObserver.addOnDrawListener(
		                FirstFrameDrawListener(decorView, this, onFirstFrame)
                )
	        }

		            StartupTrace.logStatus("First Compose frame scheduled", "setContent")
		            // Set last, after searchQuery holds the intent's query, so the nav host's
		            // first composition gets it as initialQuery.
		            setContent {
		                mainNavHost()
	                }
            StartupTrace.logStatus("MainActivity.onCreate", "end")

	    }

        /**
         * Only the search query is taken from a new intent. Setting searchQuery recomposes the nav
         * host with the new initialQuery.
         */
        override fun onNewIntent(intent: Intent) {
                super.onNewIntent(intent)
                intent.action
                handleIntentQuery(intent)
        }

        override fun onPause() {
                super.onPause()
                resumed = false
                // The call does nothing while the manager is still null, that is, before the
                // first-frame work has run.
                heartbeatManager?.stop()
        }

        override fun onResume() {
                super.onResume()
                resumed = true
                // Clearing the flag makes a Back UP whose DOWN arrived before the pause be
                // swallowed.
                backKeyDown = false
                // Posted so the focus request runs after the resumed window is laid out, giving
                // key events a focused view.
                window.decorView.post { window.decorView.requestFocus() }
                logLifecycleState()
                // Before startSessionServices has run, the flag is false and the heartbeat is left
                // to that method, which starts it itself if resumed is true.
                if (heartbeatEnabled.value) {
                    heartbeatManager?.start()
                }
                // A restore follows only an onStop that released browse state for the player. The
                // marker is cleared first, so a failed restore is not retried on later resumes.
                if (pendingBrowseQuery.value != null) {
                    pendingBrowseQuery.value = null
                    try {
                        val appContainer = EntryPointAccessors.fromActivity(this, MainEntryPoint::class.java)
                        val eventBus = appContainer.browseStateManager()
                        eventBus.restoreAfterPlayback()
                    } catch (e: Exception) {
                        Log.w("MainActivity", "browse restore after playback failed: ${e.message}")
                    }
                }
        }
        override fun onStart() { super.onStart() }

        /**
         * Releases heavy Home/browse state while [PlayerActivity] is in the foreground.
         * The NavHost is kept.
         */
        override fun onStop() {
            super.onStop()
            // A finishing activity or a configuration change does not release anything.
            if (isFinishing || isChangingConfigurations) return
            // Release happens only when PlayerActivity is the resumed foreground activity; any
            // other activity covering this one leaves browse state intact.
            if (!PlayerActivity.isForegroundResumed()) return
            try {
                val appContainer = EntryPointAccessors.fromActivity(this, MainEntryPoint::class.java)
                val eventBus = appContainer.browseStateManager()
                eventBus.releaseForPlayback()
                // Sets the marker that makes the next onResume call restoreAfterPlayback.
                pendingBrowseQuery.value = searchQuery.value ?: ""
                browseState.value?.release()
                browseState.value?.clear()
                Log.i("MainActivity", "onStop: released browse heavy state for PlayerActivity (NavHost kept)")
            } catch (e: Exception) {
                Log.w("MainActivity", "onStop browse release failed: ${e.message}")
            }
        }

        /** Hilt entry point used to reach singletons from this activity. */
        interface MainEntryPoint {
                fun activityTracker(): ActivityTracker
                fun browseStateManager(): BrowseMemoryCoordinator
        }

        /**
         * The first-frame start-up work (once: heartbeatEnabled guards it, as DrawTask reads it):
         * the remote-support heartbeat, which then runs while the activity is in the foreground
         * (onResume/onPause), and the 12-hour auto restart. Failures are only logged.
         */
        private fun startSessionServices() {
                // The guard also covers an activity that is already finishing when the first-frame
                // work fires, for example from the fallback post. heartbeatEnabled is set only
                // after a successful lookup.
                if (heartbeatEnabled.value || isFinishing || isDestroyed) return
                try {
                        val services = EntryPointAccessors.fromApplication(applicationContext, ServiceKey::class.java)
                        heartbeatManager = services.acsHeartbeatManager()
                        heartbeatEnabled.value = true
                        // If the first frame arrives while paused, starting waits for onResume,
                        // which checks heartbeatEnabled.
                        if (resumed) heartbeatManager?.start()
                        // The auto restart is started once here and is not tied to onResume and
                        // onPause the way the heartbeat is.
                        services.autoRestartManager().start()
                } catch (e: Exception) {
                        Log.w("MainActivity", "session services start skipped: ${e.message}")
                }
        }

        /**
         * Secure DNS is enabled but the VPN consent was never given (onCreate and DrareZaApp start
         * the service only with consent): once the first frame is up, the system consent is asked;
         * vpnPermissionLauncher starts the service when it returns.
         */
        private fun askVpnConsentIfEnabled() {
                val prefs = getSharedPreferences("drareza_prefs", MODE_PRIVATE)
                // Checked again at call time because the service may have started, or the setting
                // been turned off, between onCreate and the first frame.
                if (!prefs.getBoolean("doh_vpn_enabled", false) || DohVpnService.isActive() || isFinishing || isDestroyed) return
                try {
                        // A null intent means consent is already held, so nothing is launched.
                        // Otherwise the system consent intent is launched and
                        // vpnPermissionLauncher handles its result.
                        val consent = android.net.VpnService.prepare(this) ?: return
                        vpnPermissionLauncher.launch(consent)
                } catch (e: Exception) {
                        Log.w("MainActivity", "DoH VPN consent skipped: ${e.message}")
                }
        }

        /** Singleton entry point gathered into com.drareza.AppComponent: MainActivity's start-up services. */
        interface ServiceKey {
                fun acsHeartbeatManager(): AcsHeartbeatManager
                fun autoRestartManager(): com.drareza.data.repository.AutoRestartManager
        }
}
