package com.drareza.data.model

/**
 * The device_info object of an AuthRequest. Nothing in the app reads or fills its members.
 */
class DeviceData
