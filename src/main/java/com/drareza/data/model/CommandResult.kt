package com.drareza.data.model

import com.squareup.moshi.JsonClass

/**
 * One entry of an ACS heartbeat's command_results. Nothing in the app reads or fills its members.
 */
@JsonClass(generateAdapter = true)
class CommandResult
