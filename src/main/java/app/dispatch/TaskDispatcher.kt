/*
 * Maps each kind to one action on target, casting target to the type that action needs. Kinds 0 to
 * 24 are listed, and any other value reads an ObservedValue as a Float. Each action either
 * performs a side effect and returns Completion.DONE, or returns a built object such as an
 * adapter, open helper, preferences, iterator or pair. The class keeps no state beyond its two
 * constructor fields, so an instance repeats the same action on every call.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Q_2
import app.update.UpdateCheckTask
import app.update.UpdateChecker
import async.Launcher
import cache.JsonStore
import callback.ActionCallback
import colors.ColorConversions
import com.drareza.config.RemoteConfig
import com.drareza.data.profile.ProfileManager
import com.drareza.debug.ContentFaultDebugActivity
import com.drareza.player.engines.Fast247Player
import com.drareza.player.engines.LiveTvPlayer
import com.drareza.player.engines.MoviePlayer
import com.drareza.player.engines.ReplayPlayer
import com.drareza.player.engines.SeriesPlayer
import com.drareza.player.engines.XxxPlayer
import controls.ActionTarget
import database.DelegatingOpenHelper
import database.OpenHelperSpec
import insets.Api26BarController
import insets.Api30BarController
import insets.BarViewHolder
import insets.LegacyBarController
import java.lang.ref.WeakReference
import listing.ItemListState
import listing.ListItem
import lists.ListHelpers
import refs.DbReference
import results.Completion
import results.ValuePair
import states.ObservedValue

// Runs the action selected by kind against target.
class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : ActionCallback {
    /**
     * If target is not the type the kind expects, the cast throws ClassCastException.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val target = target as View
                val window = (target.context as Activity).window
                // Both system bars get the same colour, converted to ARGB.
                val color = ThemeColors.systemBarColor
                val argb = ColorConversions.toArgb(color)
                window.statusBarColor = argb
                window.navigationBarColor = ColorConversions.toArgb(color)
                // On API 30 and above, the view is registered with BarViewHolder before the
                // version-specific controller is chosen.
                if (Build.VERSION.SDK_INT >= 30)
                    BarViewHolder(target).view = target
                val barController = when {
                    Build.VERSION.SDK_INT >= 30 -> Api30BarController(window)
                    Build.VERSION.SDK_INT >= 26 -> Api26BarController(window)
                    else -> LegacyBarController(window)
                }
                barController.setLightBars(false)
                return Completion.DONE
            }

            1 -> {
                val target = target as OpenHelperSpec
                val name = target.name
                // Builds the helper with a fresh DbReference whose db starts as null, then applies
                // the target's write-ahead logging flag.
                return DelegatingOpenHelper(
                    target.context,
                    name,
                    DbReference().also { it.db = null },
                    target.callback,
                ).apply {
                    setWriteAheadLoggingEnabled(target.writeAheadLogging)
                }
            }

            2 -> {
                val target = target as remote.ConfigSource
                return target.json.adapter(RemoteConfig::class.java)
            }

            3 -> {
                val target = target as JsonStore
                return target.json.adapter(target.type)
            }

            4 -> {
                val target = target as pin.AdultPinStore
                // Uses app-private preferences under a fixed file name.
                return target.context.getSharedPreferences("adult_pin_prefs", Context.MODE_PRIVATE)
            }

            5 -> {
                val target = target as storage.JsonCache
                return target.json.adapter(target.type)
            }

            6 -> {
                val target = target as ContentFaultDebugActivity
                target.finish()
                return Completion.DONE
            }

            7 -> {
                // Returns target unchanged.
                return target
            }

            8 -> {
                val target = target as session.SessionHandle?
                if (tracking.ActiveSessions.current === target)
                    tracking.ActiveSessions.current = null
                return Completion.DONE
            }

            9 -> {
                val target = target as Context
                Toast.makeText(
                    target,
                    "Voice search unavailable on this device",
                    Toast.LENGTH_SHORT
                ).show()
                return Completion.DONE
            }

            10 -> {
                val target = target as ProfileManager
                // Kinds 10 to 16 each pass target to the lazyInit of the class it is cast to and
                // return that result.
                return ProfileManager.lazyInit(target)
            }

            11 -> {
                val target = target as Fast247Player
                return Fast247Player.lazyInit(target)
            }

            12 -> {
                val target = target as LiveTvPlayer
                return LiveTvPlayer.lazyInit(target)
            }

            13 -> {
                val target = target as MoviePlayer
                return MoviePlayer.lazyInit(target)
            }

            14 -> {
                val target = target as ReplayPlayer
                return ReplayPlayer.lazyInit(target)
            }

            15 -> {
                val target = target as SeriesPlayer
                return SeriesPlayer.lazyInit(target)
            }

            16 -> {
                val target = target as XxxPlayer
                return XxxPlayer.lazyInit(target)
            }

            17 -> {
                val target = target as screens.ScreenViewModel
                // Launches a RefreshTask for the view model and returns DONE once the launch call
                // returns.
                Launcher.launch(Q_2.j(target), null, 0, screens.RefreshTask(target, null), 3)
                return Completion.DONE
            }

            18 -> {
                val snapshot = (target as ItemListState).snapshot()
                // The pair holds the first item's index, or null when no first item is returned,
                // together with the snapshot's total.
                val firstItem = ListHelpers.elementOrNull(snapshot.items as List<*>) as ListItem?
                return ValuePair(
                    firstItem?.index,
                    snapshot.total
                )
            }

            19 -> {
                (target as ActionTarget).perform()
                return Completion.DONE
            }

            20 -> {
                // Kinds 20 and 21 return an iterator over an array target or a list target.
                return (target as Array<Any?>).iterator()
            }

            21 -> {
                val target = target as List<*>
                return target.iterator()
            }

            22 -> {
                val target = target as tasks.PendingTask
                target.execute()
                return Completion.DONE
            }

            23 -> {
                val target = target as driver.DatabaseDriver
                return target.open(":memory:")
            }

            24 -> {
                // A null activity skips the update check but still returns DONE.
                val target = target as Activity?
                if (target != null) {
                    val checker = UpdateChecker.factory.obtain(target)
                    Toast.makeText(checker.context, "Checking for updates...", Toast.LENGTH_SHORT).show()
                    // The task gets only a weak reference, so the pending check does not keep the
                    // activity reachable.
                    val weakReference = WeakReference(target)
                    Launcher.launch(
                        checker.scope,
                        null,
                        0,
                        UpdateCheckTask(checker, weakReference, null),
                        3
                    )
                }
                return Completion.DONE
            }

            else -> {
                // Every kind not listed above ends up here. The value must be a Number and is
                // returned as a Float; for example, an Int 3 becomes 3.0f.
                val target = target as ObservedValue
                return (target.value as Number).toFloat()
            }
        }
    }
}
