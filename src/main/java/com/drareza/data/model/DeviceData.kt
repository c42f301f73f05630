package com.drareza.data.model

import com.squareup.moshi.JsonClass

/**
 * The device_info object of an AuthRequest. Nothing in the app reads or fills its members.
 */
@JsonClass(generateAdapter = true)
class DeviceData
