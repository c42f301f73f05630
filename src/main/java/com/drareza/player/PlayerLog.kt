package com.drareza.player

import android.util.Log

/** Appends [s] to [builder] and logs the whole line at info level under [tag] (the player's copy of data.api's helper of the same name). */
fun appendAndLogInfo(builder: StringBuilder, s: String, tag: String) {
    builder.append(s)
    Log.i(tag, builder.toString())
}
