/*
 * Wraps a StreamInitResponse; its message is the response's reason or a fixed fallback.
 */
package com.drareza.data.api

import com.drareza.data.model.StreamInitResponse

class JugOnlyNotPossibleException(val response: StreamInitResponse) :
    Exception(response.reason ?: "Jug-only mode not possible for this stream")
