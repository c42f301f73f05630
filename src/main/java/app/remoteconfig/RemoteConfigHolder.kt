package app.remoteconfig

import com.drareza.config.RemoteConfig

/**
 * The app-wide current [RemoteConfig]: defaults until [RemoteConfigManager.applyConfig] swaps in the Room
 * cache, the bundled app_urls.json or the remote JSON. Readers take the value at each access, so a hot
 * swap reaches them without a restart.
 */
object RemoteConfigHolder {
    @Volatile
    var config: RemoteConfig = RemoteConfig()

    @Volatile
    var isLoaded: Boolean = false

    /** Base of the content API (channels, episode/movie/247/xxx play, sport play, channel settings). */
    fun apiBaseUrl(): String = config.contentApi.base

    fun getApiBaseUrl(): String = apiBaseUrl()

    fun osp1Url(): String = config.ospBaseUrl.osp1Url

    fun osp2Url(): String = config.ospBaseUrl.osp2Url

    /** The OSP (operator) base used for login tokens. */
    fun getOspUrl(): String = config.ospBase.osp1

    /** The B2C subscription base. */
    fun getB2cUrl(): String = config.ospBase.osp2

    /** The OSP URL live play prefers (live_play.prefer_osp, "osp2" by default) ... */
    fun primaryOspUrl(): String = if (config.livePlay.preferOsp == "osp1") osp1Url() else osp2Url()

    /** ... and the other one. */
    fun fallbackOspUrl(): String = if (config.livePlay.preferOsp == "osp1") osp2Url() else osp1Url()
}
