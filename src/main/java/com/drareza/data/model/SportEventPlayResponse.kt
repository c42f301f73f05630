package com.drareza.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Ответ sport-event-play:
 * - [eventStreamUrl] непустой — шаблон, который возвращает [playTemplate].
 * - [messageLine1]..[messageLine3] — строки сообщения для пользователя (см. [hasUserMessage]).
 */
@JsonClass(generateAdapter = true)
data class SportEventPlayResponse(
    @Json(name = "api_id") val apiId: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "event_stream_url") val eventStreamUrl: String? = null,
    @Json(name = "message_line_1") val messageLine1: String? = null,
    @Json(name = "message_line_2") val messageLine2: String? = null,
    @Json(name = "message_line_3") val messageLine3: String? = null,
    @Json(name = "ext") val ext: String? = null,
    @StrictJsonBoolean @Json(name = "is_live") val isLive: Boolean = true,
) {
    /**
     * Empty or whitespace-only URLs become null, so callers need only a null check. isLive
     * defaults to true when the key is absent.
     */
    fun playTemplate(): String? =
        eventStreamUrl?.takeIf { it.isNotBlank() }

    /** Есть хотя бы одна непустая строка сообщения. */
    fun hasUserMessage(): Boolean = listOf(messageLine1, messageLine2, messageLine3)
        .any { it != null && it.isNotBlank() }
}
