/*
 * Immutable snapshot of the update screen, starting idle with empty texts.
 */
package app.progress

import app.update2.UpdateState

data class UpdateUiState(
    val state: UpdateState = IdleState.INSTANCE,
    val versionName: String = "",
    val changelog: String = "",
    val downloadProgress: Int = 0
)
