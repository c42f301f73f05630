package app.profile2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.drareza.data.profile.UserProfile
import kotlinx.coroutines.delay

class ScrollToDefaultProfileAction(
    private val scrollTargets: List<FocusRequester>,
    private val profiles: MutableState<List<UserProfile>>) {
    /**
     * Focus the default profile
     */
    suspend operator fun invoke() {
        // Wait briefly before requesting focus
        if (profiles.value.isNotEmpty()) {
            delay(100)
            // Find the index of the default profile
            val defaultIndex = profiles.value.indexOfFirst { it.isDefault }
            // Falls back to the first card when none is default.
            val targetIndex = if (defaultIndex >= 0) defaultIndex else 0

            // Indexes beyond scrollTargets are skipped rather than thrown.
            if (targetIndex < scrollTargets.size) {
                try {
                    scrollTargets[targetIndex].requestFocus()
                } catch (_: Exception) {
                    // Ignore if requestFocus fails
                }
            }
        }
    }
}
