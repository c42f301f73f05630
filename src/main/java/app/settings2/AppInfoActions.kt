package app.settings2

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.update.UpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** "Device Key" row: copies the key (the support ID) to the clipboard. */
fun copyDeviceKey(context: Context, user: SettingsUserInfo) {
    val key = user.deviceKey ?: return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText("Device Key", key))
    Toast.makeText(context, "Device key copied", Toast.LENGTH_SHORT).show()
}

/**
 * "Software Update" row: checks the version JSON now. A newer version is saved as the pending
 * update (UpdateChecker), which sends the app to the update route.
 */
fun checkForUpdates(activity: Activity) {
    val owner = activity as? ComponentActivity ?: return
    owner.lifecycleScope.launch {
        val info = withContext(Dispatchers.IO) { UpdateChecker.getInstance(activity).checkForUpdate() }
        val message = if (info != null && info.available) "Update available" else "You're on the latest version"
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
