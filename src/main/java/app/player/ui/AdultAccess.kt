@file:JvmName("AdultAccess")

package app.player.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private val adultAccessState = MutableStateFlow(false)

/**
 * True once the parental gate has let the adult section through in this process (PIN entered,
 * an unlock younger than 30 minutes, or no PIN required). The adult screen shows nothing and goes
 * home while it is false.
 */
val adultAccessGranted: StateFlow<Boolean> = adultAccessState.asStateFlow()

/**
 * Asks [ProfileGate] for the parental PIN when [isAdult] and the settings require it; on success
 * marks adult access as granted and runs [onSuccess], on a refused PIN runs [onFailure].
 */
fun requestAdultAccess(onFailure: (() -> Unit)?, onSuccess: () -> Unit, isAdult: Boolean) {
    ProfileGate.requestPin(onFailure, {
        adultAccessState.value = true
        onSuccess()
    }, isAdult)
}
