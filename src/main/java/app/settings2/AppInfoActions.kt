package app.settings2

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import app.update.UpdateChecker

/** "Device Key" row: copies the key (the support ID) to the clipboard. */
fun copyDeviceKey(context: Context, user: SettingsUserInfo) {
    val key = user.deviceKey ?: return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText("Device Key", key))
    Toast.makeText(context, "Device key copied", Toast.LENGTH_SHORT).show()
}

/**
 * "Software Update" row: UpdateChecker checks the version JSON now and offers the update in its
 * dialog ("Download & Install"), with a toast either way.
 */
fun checkForUpdates(activity: Activity) {
    UpdateChecker.getInstance(activity).checkForUpdates(activity)
}
