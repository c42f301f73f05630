package main

import androidx.activity.OnBackPressedCallback
import com.drareza.MainActivity

/**
 * MainActivity's lowest-priority back callback: it runs only when no screen handled BACK
 * (BackInterceptors and the nav host's handlers come first). It then steps aside and lets the
 * dispatcher's default action close the activity.
 */
class MainBackCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        isEnabled = true
    }
}
