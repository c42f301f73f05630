package com.drareza.data.repository

import android.content.Context
import app.catalog.DeviceUtil
import app.remoteconfig.RemoteConfigHolder

/** What CredentialsManager reads from outside its own store: the device identity and the configured URLs. */
internal object CredentialsSources {
    @JvmStatic
    fun derivedDeviceKey(context: Context): String = DeviceUtil.getDeviceKey(context).deviceKey

    @JvmStatic
    fun mediaDrmId(context: Context): String = DeviceUtil.getDeviceKey(context).mediaDrmId

    @JvmStatic
    fun parseDateMs(date: String): Long? = DeviceUtil.parseDate(date)?.time

    @JvmStatic
    fun osp1Url(): String = RemoteConfigHolder.osp1Url()

    @JvmStatic
    fun osp2Url(): String = RemoteConfigHolder.osp2Url()

    @JvmStatic
    fun configuredDeviceStatusUrl(): String = RemoteConfigHolder.config.loginApi.deviceStatus

    @JvmStatic
    fun configuredProfilesUrl(): String = RemoteConfigHolder.config.profilesApi.base
}
