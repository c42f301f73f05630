/*
 * Flips one boolean setting chosen by prefAction. Each branch reads the current value and writes
 * its negation, so two calls restore the original. Codes 0 to 3 store their flag in
 * pinManager.prefs and then call pushSettingsToServer. Codes 1 to 3 also report a parental change
 * first. Code 4 handles subtitles. Every other value falls through to the legacy slow-mode branch.
 */
package app.settings

import android.util.Log
import app.player.ui.ProfileGate
import app.settings2.SettingsViewModel
import com.drareza.player.SubtitlePrefs

/** Toggles one settings preference, selected by [prefAction]. */
class SettingsToggleAction(
    private val viewModel: SettingsViewModel,
    private val prefAction: Int
) : () -> Unit {

    override fun invoke() {

        when (prefAction) {
            0 -> {
                // Lock category changes
                val pinMgr = viewModel.pinManager
                // The default is false, so the first toggle with no stored key turns the lock on.
                val currentVal = pinMgr.prefs.getBoolean("lock_category_settings", false)
                val toggled = !currentVal
                pinMgr.prefs.edit().putBoolean("lock_category_settings", toggled).apply()
                viewModel._isRefreshing.value = toggled
                viewModel.pushSettingsToServer()
            }
            1 -> {
                // Hide adult from history
                val pinMgr = viewModel.pinManager
                val currentVal = pinMgr.isAdultHiddenFromHistory()
                val toggled = !currentVal
                pinMgr.prefs.edit().putBoolean("hide_adult_from_history", toggled).apply()
                viewModel._adultHistoryEnabled.value = toggled
                viewModel.streamErrorReporter.reportParentalSettingsChanged()
                viewModel.pushSettingsToServer()
            }
            2 -> {
                // Require PIN for adult content
                val pinMgr = viewModel.pinManager
                // The default is true, meaning an absent key counts as "PIN required", so the
                // first toggle turns the requirement off.
                val currentVal = pinMgr.prefs.getBoolean("require_pin_for_adult", true)
                val toggled = !currentVal
                pinMgr.prefs.edit().putBoolean("require_pin_for_adult", toggled).apply()
                // currentVal true means the requirement is being switched off, in which case
                // unlockTime is reset to 0.
                if (currentVal) {
                    // Reset the unlock time when the requirement is turned off
                    pinMgr.unlockTime = 0L
                }
                viewModel._requirePinForAdult.value = toggled
                viewModel.streamErrorReporter.reportParentalSettingsChanged()
                viewModel.pushSettingsToServer()
            }
            3 -> {
                // Hide adult content
                val pinMgr = viewModel.pinManager
                val currentVal = pinMgr.isAdultHidden()
                val toggled = !currentVal
                pinMgr.prefs.edit().putBoolean("hide_adult_content", toggled).apply()
                // The flag is read back from profileStore rather than taken from toggled, and
                // becomes false when profileStore is null.
                ProfileGate.adultFlagState.value = ProfileGate.profileStore?.isAdultHidden() ?: false
                viewModel.refreshPinState()
                viewModel.streamErrorReporter.reportParentalSettingsChanged()
                viewModel.pushSettingsToServer()
            }
            4 -> {
                // Subtitles enabled
                val flow = viewModel._subtitlesEnabled
                // The flow value is the source of the current state here; the subtitle preference
                // is written afterwards to match it.
                val toggled = !flow.value
                flow.value = toggled
                SubtitlePrefs.setEnabledByDefault(viewModel.context, toggled)
            }
            else -> {
                // Legacy slow mode (Android 7)
                val flow = viewModel._legacySlowMode
                val toggled = !flow.value
                // Mode 0 is Context.MODE_PRIVATE. The preference is written before the flow is
                // updated.
                viewModel.context.getSharedPreferences("drareza_prefs", 0)
                    .edit().putBoolean("legacy_slow_mode_enabled", toggled).apply()
                flow.value = toggled
                // Loader jobs are cancelled right after the mode changes.
                viewModel.imageLoader.cancelLoaderJobs()
                Log.i("SettingsViewModel", "Android 7 slow mode: ${toggled} (restart app for full effect on networking)")
            }
        }
    }
}
