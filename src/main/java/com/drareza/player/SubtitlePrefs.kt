/*
 * Reads and writes whether subtitles are on by default, in a private SharedPreferences file. The
 * first read with no stored value writes true, so later reads find the key present.
 */
package com.drareza.player

import android.content.Context

object SubtitlePrefs {
    private const val PREFS = "drareza_prefs"
    const val KEY = "subtitles_enabled_default"

    fun isEnabledByDefault(context: Context): Boolean {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!p.contains(KEY)) {
            p.edit().putBoolean(KEY, true).apply()
            return true
        }
        return p.getBoolean(KEY, true)
    }

    fun setEnabledByDefault(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY, enabled).apply()
    }
}
