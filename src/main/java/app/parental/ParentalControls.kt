/*
 * Stores a four-digit parental PIN as a salted SHA-256 hash in the preferences from getSafePrefs,
 * together with hidden-category and adult-content settings. setPin draws a new random salt on
 * every call, and checkPin recomputes the hash with the stored salt. resetPin removes all PIN keys
 * and zeroes unlockTime. Construction reads the preferences at once, and if
 * default_pin_initialized is set it resets the PIN and then removes that flag.
 */
package app.parental

import android.content.Context
import android.content.SharedPreferences
import util.getSafePrefs
import java.security.MessageDigest
import java.security.SecureRandom

class ParentalControls(private val context: Context) {
    /**
     * Marked volatile so a zero written by resetPin is seen by other threads.
     */
    @Volatile
    internal var unlockTime: Long = 0
    private val prefsHolder = lazy { getSafePrefs(context) }
    internal val prefs: SharedPreferences get() = prefsHolder.value

    init {
        if (prefs.getBoolean("default_pin_initialized", false)) {
            resetPin()
            prefs.edit().remove("default_pin_initialized").apply()
        }
    }

    fun resetPin() {
        prefs.edit()
            .remove("pin_hash")
            .remove("pin_salt")
            .remove("pin_plain")
            .apply()
        unlockTime = 0
    }

    fun getHiddenCategoryIds(): Set<String> = prefs.getStringSet("hidden_category_ids", emptySet()) ?: emptySet()

    fun isPinSet(): Boolean = prefs.getString("pin_hash", null) != null

    /** The nav host's PIN state sync (app.navigation2.PinStateSyncJob) asks this: the same as [isPinSet]. */
    fun hasPin(): Boolean = isPinSet()

    fun isAdultHidden(): Boolean = prefs.getBoolean("hide_adult_content", false)

    fun isAdultHiddenFromHistory(): Boolean = prefs.getBoolean("hide_adult_from_history", true)

    /**
     * adult_show_content is the inverse of hide_adult_content, and the require-PIN and
     * hide-from-history values default to true when unset.
     */
    fun getAdultSettings(): Map<String, Boolean> = mapOf(
        "adult_pin_set" to isPinSet(),
        "adult_show_content" to !isAdultHidden(),
        "adult_require_pin" to prefs.getBoolean("require_pin_for_adult", true),
        "adult_hide_from_mytv" to isAdultHiddenFromHistory(),
    )

    fun setCategoryHidden(categoryId: String, hidden: Boolean) {
        // The set is copied before editing, and it is rewritten even when adding an id that is
        // already present or removing one that is absent.
        val set = getHiddenCategoryIds().toMutableSet()
        if (hidden) set.add(categoryId) else set.remove(categoryId)
        prefs.edit().putStringSet("hidden_category_ids", set).apply()
    }

    companion object {
        // Hex-encoded SHA-256 of "salt:pin".
        fun hashPin(pin: String, salt: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            return digest.digest("$salt:$pin".toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        }
    }

    fun setPin(pin: String) {
        // Throws IllegalArgumentException unless the PIN is exactly four digit characters, so
        // "12a4" and "12345" both fail.
        require(pin.length == 4 && pin.all { it.isDigit() })
        val saltBytes = ByteArray(16)
        SecureRandom().nextBytes(saltBytes)
        val salt = saltBytes.joinToString("") { "%02x".format(it) }
        val hash = hashPin(pin, salt)
        prefs.edit()
            .putString("pin_hash", hash)
            .putString("pin_salt", salt)
            .remove("pin_plain")
            .apply()
    }

    fun checkPin(pin: String): Boolean {
        // If the hash or the salt is missing, no PIN counts as set and every input is rejected.
        val storedHash = prefs.getString("pin_hash", null) ?: return false
        val salt = prefs.getString("pin_salt", null) ?: return false
        return hashPin(pin, salt) == storedHash
    }
}
