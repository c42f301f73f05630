package app.settings2

/**
 * User info shown in settings.
 */
data class SettingsUserInfo(
    val accountNumber: String?,
    val appId: String? = null,
    val email: String?,
    val expDate: String?,
    val maxConnections: String?,
    val packageDuration: String?,
    val deviceKey: String?,
    val acsActive: Boolean
) {
    /** The code the settings header shows: the device key. */
    val deviceCode: String? get() = deviceKey
}
