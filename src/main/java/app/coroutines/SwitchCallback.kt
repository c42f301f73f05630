package app.coroutines

/** Called by ProfileSwitcher once a profile switch has succeeded on the server and locally. */
fun interface SwitchCallback {
    fun onSuccess()
}
