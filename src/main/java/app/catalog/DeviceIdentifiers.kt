/*
 * Holds a device key and MediaDrm id, plus the Widevine scheme UUID and volatile fields that cache
 * the MediaDrm id across threads.
 */
package app.catalog

import java.util.UUID

data class DeviceIdentifiers(val deviceKey: String, val mediaDrmId: String) {
    companion object {
        @JvmField
        val widevineUuid: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
        @Volatile
        @JvmField
        var cacheLoaded = false
        @Volatile
        @JvmField
        var cachedMediaDrmId: String? = null
    }
}
