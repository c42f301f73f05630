/*
 * Copies parental PIN state from the manager into ProfileGate.
 */
package app.navigation2

import app.parental.ParentalControls
import app.player.ui.ProfileGate

/**
 * Parental PIN state hydration from [pinManager] into [ProfileGate].
 */
internal class PinStateSyncJob(
    private val pinManager: ParentalControls,
) {
    fun run() {
        // ProfileGate also keeps the manager itself, the source of both values below.
        ProfileGate.profileStore = pinManager
        ProfileGate.pinRequiredState.value = pinManager.hasPin()
        ProfileGate.profilesState.value = pinManager.getHiddenCategoryIds()
    }
}
