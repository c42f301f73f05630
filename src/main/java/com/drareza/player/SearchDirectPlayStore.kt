package com.drareza.player

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds a direct-play template per stream id until it is consumed once.
 */
object SearchDirectPlayStore {

    private val templates = ConcurrentHashMap<String, String>()

    fun remember(streamId: String, template: String?) {
        val id = streamId.trim()
        val t = template?.trim().orEmpty()
        // Null or blank ids and templates are ignored, so an empty template is never stored.
        if (id.isEmpty() || t.isEmpty()) return
        templates[id] = t
    }

    fun consume(streamId: String): String? {
        val id = streamId.trim()
        if (id.isEmpty()) return null
        // remove makes each template one-shot: a second consume for the same id returns null.
        return templates.remove(id)
    }
}
