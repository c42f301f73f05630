package app.progress

import app.update2.UpdateState

data class UpdateUiState(
    val state: UpdateState = IdleState,
    val versionName: String = "",
    val changelog: String = "",
    val downloadProgress: Int = 0
)
