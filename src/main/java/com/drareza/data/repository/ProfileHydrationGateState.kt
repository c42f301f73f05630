package com.drareza.data.repository

/** Hydration gate state: progress of a profile sync. */
data class ProfileHydrationGateState(
    val isActive: Boolean = false,
    val syncedItems: Int = 0,
    val totalItems: Int = 0,
    val sectionLabel: String? = null
) {
    companion object {
        /**
         * A shared default instance; because this is a data class, it equals any state built with
         * no arguments.
         */
        val Idle = ProfileHydrationGateState()
    }
}
