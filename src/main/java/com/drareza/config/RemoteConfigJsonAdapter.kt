/*
 * Maps a JSON object to RemoteConfig and back, using one delegate adapter per field obtained from
 * Moshi at construction. fromJson matches each key against a fixed Options list, and that list's
 * index order must line up with the when branches and the mask bit positions. It fills local
 * variables and clears one mask bit per key seen. After the object ends, it chooses between the
 * direct constructor and the cached default-argument constructor. toJson writes all twelve keys in
 * the same fixed order.
 */
package com.drareza.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteConfig>() {

    /**
     * selectName returns the index of a name in this list, so entry n pairs with branch n and mask
     * bit 1 shl n. Reordering the list without updating both breaks field assignment.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "TC",
        "login_api",
        "content_api",
        "profiles_api",
        "saves_api",
        "live_channels",
        "osp_base",
        "osp_base_url",
        "cdn",
        "updates",
        "web",
        "live_play"
    )

    /**
     * Only tc is read and written through this adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "tc"
    )

    private val loginApiConfigAdapter: JsonAdapter<LoginApiConfig> = moshi.adapter(
        LoginApiConfig::class.java, emptySet(), "loginApi"
    )

    private val contentApiConfigAdapter: JsonAdapter<ContentApiConfig> = moshi.adapter(
        ContentApiConfig::class.java, emptySet(), "contentApi"
    )

    private val profilesApiConfigAdapter: JsonAdapter<ProfilesApiConfig> = moshi.adapter(
        ProfilesApiConfig::class.java, emptySet(), "profilesApi"
    )

    private val savesApiConfigAdapter: JsonAdapter<SavesApiConfig> = moshi.adapter(
        SavesApiConfig::class.java, emptySet(), "savesApi"
    )

    private val liveChannelsConfigAdapter: JsonAdapter<LiveChannelsConfig> = moshi.adapter(
        LiveChannelsConfig::class.java, emptySet(), "liveChannels"
    )

    private val ospBaseConfigAdapter: JsonAdapter<OspBaseConfig> = moshi.adapter(
        OspBaseConfig::class.java, emptySet(), "ospBase"
    )

    private val ospBaseUrlConfigAdapter: JsonAdapter<OspBaseUrlConfig> = moshi.adapter(
        OspBaseUrlConfig::class.java, emptySet(), "ospBaseUrl"
    )

    private val cdnConfigAdapter: JsonAdapter<CdnConfig> = moshi.adapter(
        CdnConfig::class.java, emptySet(), "cdn"
    )

    private val updatesConfigAdapter: JsonAdapter<UpdatesConfig> = moshi.adapter(
        UpdatesConfig::class.java, emptySet(), "updates"
    )

    private val webConfigAdapter: JsonAdapter<WebConfig> = moshi.adapter(
        WebConfig::class.java, emptySet(), "web"
    )

    private val livePlayConfigAdapter: JsonAdapter<LivePlayConfig> = moshi.adapter(
        LivePlayConfig::class.java, emptySet(), "livePlay"
    )

    @Volatile
    private var constructorRef: Constructor<RemoteConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RemoteConfig)"

    override fun fromJson(reader: JsonReader): RemoteConfig? {
        // Every local starts null so an unseen key can be told apart from one that was read. A
        // null is passed to the constructor only while its mask bit is still set.
        var tc: String? = null
        var loginApi: LoginApiConfig? = null
        var contentApi: ContentApiConfig? = null
        var profilesApi: ProfilesApiConfig? = null
        var savesApi: SavesApiConfig? = null
        var liveChannels: LiveChannelsConfig? = null
        var ospBase: OspBaseConfig? = null
        var ospBaseUrl: OspBaseUrlConfig? = null
        var cdn: CdnConfig? = null
        var updates: UpdatesConfig? = null
        var web: WebConfig? = null
        var livePlay: LivePlayConfig? = null

        reader.beginObject()

        // All bits are set at the start, and bit n is cleared when the key at options index n is
        // read. A set bit tells the default-argument constructor to use that parameter's default.
        var mask = -1

        // A repeated key overwrites the earlier value and clears the same bit again, so the last
        // occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tc = stringAdapter.fromJson(reader)
                    // A JSON null for any field throws instead of falling back to the default;
                    // only a missing key gets the default.
                    if (tc == null) throw Util.unexpectedNull("tc", "TC", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    // The delegate adapter consumes the whole nested value before the loop selects
                    // the next key.
                    loginApi = loginApiConfigAdapter.fromJson(reader)
                    if (loginApi == null) throw Util.unexpectedNull("loginApi", "login_api", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    contentApi = contentApiConfigAdapter.fromJson(reader)
                    if (contentApi == null) throw Util.unexpectedNull("contentApi", "content_api", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    profilesApi = profilesApiConfigAdapter.fromJson(reader)
                    if (profilesApi == null) throw Util.unexpectedNull("profilesApi", "profiles_api", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    savesApi = savesApiConfigAdapter.fromJson(reader)
                    if (savesApi == null) throw Util.unexpectedNull("savesApi", "saves_api", reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    liveChannels = liveChannelsConfigAdapter.fromJson(reader)
                    if (liveChannels == null) throw Util.unexpectedNull("liveChannels", "live_channels", reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    ospBase = ospBaseConfigAdapter.fromJson(reader)
                    if (ospBase == null) throw Util.unexpectedNull("ospBase", "osp_base", reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    ospBaseUrl = ospBaseUrlConfigAdapter.fromJson(reader)
                    if (ospBaseUrl == null) throw Util.unexpectedNull("ospBaseUrl", "osp_base_url", reader)
                    mask = mask and 128.inv()
                }
                8 -> {
                    cdn = cdnConfigAdapter.fromJson(reader)
                    if (cdn == null) throw Util.unexpectedNull("cdn", "cdn", reader)
                    mask = mask and 256.inv()
                }
                9 -> {
                    updates = updatesConfigAdapter.fromJson(reader)
                    if (updates == null) throw Util.unexpectedNull("updates", "updates", reader)
                    mask = mask and 512.inv()
                }
                10 -> {
                    web = webConfigAdapter.fromJson(reader)
                    if (web == null) throw Util.unexpectedNull("web", "web", reader)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    livePlay = livePlayConfigAdapter.fromJson(reader)
                    if (livePlay == null) throw Util.unexpectedNull("livePlay", "live_play", reader)
                    mask = mask and 2048.inv()
                }
                -1 -> {
                    // Keys not in options are skipped together with their whole value, including
                    // nested objects.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4096 is -1 with bits 0 through 11 cleared. That happens only when all twelve keys were
        // read, so every local is non-null here.
        if (mask == -4096) {
            // All parameters with defaults are set, invoke the constructor directly
            return RemoteConfig(
                tc = tc!!,
                loginApi = loginApi!!,
                contentApi = contentApi!!,
                profilesApi = profilesApi!!,
                savesApi = savesApi!!,
                liveChannels = liveChannels!!,
                ospBase = ospBase!!,
                ospBaseUrl = ospBaseUrl!!,
                cdn = cdn!!,
                updates = updates!!,
                web = web!!,
                livePlay = livePlay!!
            )
        } else {
            // Example: with only TC and cdn present, the mask is -1 and not 1 and not 256, which
            // is -258. The bits for the other ten parameters stay set, so the constructor
            // substitutes their defaults. An empty object keeps the mask at -1 and yields all
            // defaults.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RemoteConfig> = this.constructorRef ?:
            RemoteConfig::class.java.getDeclaredConstructor(String::class.java, LoginApiConfig::class.java, ContentApiConfig::class.java, ProfilesApiConfig::class.java, SavesApiConfig::class.java, LiveChannelsConfig::class.java, OspBaseConfig::class.java, OspBaseUrlConfig::class.java, CdnConfig::class.java, UpdatesConfig::class.java, WebConfig::class.java, LivePlayConfig::class.java, Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stores the lookup so later calls skip reflection.
                this.constructorRef = it
            }

            // Arguments follow the declared parameter order, then the mask, then null for the
            // marker parameter that only keeps this constructor's signature distinct.
            return localConstructor.newInstance(
                tc,
                loginApi,
                contentApi,
                profilesApi,
                savesApi,
                liveChannels,
                ospBase,
                ospBaseUrl,
                cdn,
                updates,
                web,
                livePlay,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: RemoteConfig?) {
        // Null cannot be written here; callers must wrap the adapter with nullSafe to emit a JSON
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written whether or not it holds its default, so output always contains
        // all twelve keys in options order.
        writer.beginObject()
        writer.name("TC")
        stringAdapter.toJson(writer, value.tc)
        writer.name("login_api")
        loginApiConfigAdapter.toJson(writer, value.loginApi)
        writer.name("content_api")
        contentApiConfigAdapter.toJson(writer, value.contentApi)
        writer.name("profiles_api")
        profilesApiConfigAdapter.toJson(writer, value.profilesApi)
        writer.name("saves_api")
        savesApiConfigAdapter.toJson(writer, value.savesApi)
        writer.name("live_channels")
        liveChannelsConfigAdapter.toJson(writer, value.liveChannels)
        writer.name("osp_base")
        ospBaseConfigAdapter.toJson(writer, value.ospBase)
        writer.name("osp_base_url")
        ospBaseUrlConfigAdapter.toJson(writer, value.ospBaseUrl)
        writer.name("cdn")
        cdnConfigAdapter.toJson(writer, value.cdn)
        writer.name("updates")
        updatesConfigAdapter.toJson(writer, value.updates)
        writer.name("web")
        webConfigAdapter.toJson(writer, value.web)
        writer.name("live_play")
        livePlayConfigAdapter.toJson(writer, value.livePlay)
        writer.endObject()
    }
}
