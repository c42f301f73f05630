package util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * The app's encrypted preferences ("drareza_lazy_secure"); when the keystore fails, the plain
 * "drareza_lazy_secure_fallback" file (both are wiped by LocalDataWiper).
 */
fun getSafePrefs(context: Context): SharedPreferences = try {
    val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    EncryptedSharedPreferences.create(
        context,
        "drareza_lazy_secure",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
} catch (e: Exception) {
    Log.e("SafePrefs", "Failed to create encrypted prefs, using regular prefs", e)
    context.getSharedPreferences("drareza_lazy_secure_fallback", Context.MODE_PRIVATE)
}
