/*
 * Converts DeviceStatusData to and from a JSON object with Moshi, using 46 snake_case keys.
 * Reading matches each key against a prebuilt options table and decodes the value with one of five
 * shared delegate adapters. Two int bitmasks record which keys appeared. The masks then decide
 * between a direct constructor call and a reflective call to the defaults constructor. Writing
 * emits the same keys in the same order from the object's properties, so the options list, the
 * when branches, both argument lists and the write sequence must all stay aligned.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Takes the Moshi instance only to fetch delegate adapters at construction time. Instances hold no
 * per-read state except the cached constructor, so one adapter can serve repeated reads and
 * writes.
 */
class DeviceStatusDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceStatusData>() {
    /**
     * selectName returns a key's position in this list, and that position is the when branch and
     * mask bit used for it. Indices 0–31 map to bits 0–31 of mask0 and indices 32–45 to bits 0–13
     * of mask1, so inserting or reordering a key shifts every later branch and bit.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "device_key",
            "status",
            "ban_reason",
            "relink_reason",
            "relink_title",
            "relink_message",
            "first_name",
            "email",
            "expiry_date",
            "user_state",
            "message",
            "can_continue",
            "account_number",
            "max_connections",
            "package_duration",
            "acs_url",
            "acs_ip",
            "acs_api_token",
            "acs_ech",
            "acs_dns_lookup",
            "api_ip",
            "api_skip_dns",
            "backend_url",
            "device_status_url",
            "update_url",
            "profiles_url",
            "osp_1_token",
            "osp_2_token",
            "osp1_token",
            "osp2_token",
            "account_number_view",
            "account_number_app",
            "app_age_ok",
            "live",
            "vod",
            "osp_token",
            "osp_url",
            "osp",
            "stream_format",
            "access_token",
            "refresh_token",
            "a1",
            "r1",
            "expires_in",
            "token_type",
            "messages",
        )

    /**
     * A single String? adapter is shared by all 40 string fields, not only the one whose name is
     * passed here. A JSON null comes back as null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "deviceKey")

    /**
     * Uses the primitive boolean type, so a JSON null yields null, which the callers for acs_ech,
     * acs_dns_lookup and api_skip_dns turn into an unexpectedNull exception.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "acsEch")

    /**
     * Uses the boxed Boolean type so that app_age_ok, unlike the three primitive flags, may be
     * null in JSON and in the object.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "appAgeOk")

    /**
     * The boxed Long type keeps expires_in nullable. The value is read as a JSON number by the
     * delegate.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "expiresIn")

    /**
     * Built from a parameterized List<ApiMessage> type so that Moshi supplies an adapter for the
     * list's elements as well as the list itself.
     */
    private val nullableListOfApiMessageAdapter: JsonAdapter<List<ApiMessage>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ApiMessage::class.java),
            emptySet(),
            "messages",
        )

    @Volatile
    private var constructorRef: Constructor<DeviceStatusData>? = null

    /**
     * Reads one JSON object in a single pass: each known key fills a local and clears its mask
     * bit, unknown keys are skipped, and the masks then pick how the object is built.
     */
    override fun fromJson(reader: JsonReader): DeviceStatusData {
        // Both masks start with every bit set, meaning "not seen, use the default". A cleared bit
        // means the key was present, even when its value was JSON null.
        var mask0 = -1
        var mask1 = -1

        var deviceKey: String? = null
        var status: String? = null
        var banReason: String? = null
        var relinkReason: String? = null
        var relinkTitle: String? = null
        var relinkMessage: String? = null
        var firstName: String? = null
        var email: String? = null
        var expiryDate: String? = null
        var userState: String? = null
        var message: String? = null
        var canContinue: String? = null
        var accountNumber: String? = null
        var maxConnections: String? = null
        var packageDuration: String? = null
        var acsUrl: String? = null
        var acsIp: String? = null
        var acsApiToken: String? = null
        // These false values are placeholders. If the key is absent the mask bit stays set and the
        // constructor uses its own default, and if the key is present the value is replaced before
        // use.
        var acsEch = false
        var acsDnsLookup = false
        var apiIp: String? = null
        var apiSkipDns = false
        var backendUrl: String? = null
        var deviceStatusUrl: String? = null
        var updateUrl: String? = null
        var profilesUrl: String? = null
        var osp1Token: String? = null
        var osp2Token: String? = null
        // osp1TokenV9 and osp2TokenV9 are read from "osp1_token"/"osp2_token", while osp1Token and
        // osp2Token come from "osp_1_token"/"osp_2_token". These are four distinct keys.
        var osp1TokenV9: String? = null
        var osp2TokenV9: String? = null
        var accountNumberView: String? = null
        var accountNumberApp: String? = null
        var appAgeOk: Boolean? = null
        var live: String? = null
        var vod: String? = null
        var ospToken: String? = null
        var ospUrl: String? = null
        var osp: String? = null
        var streamFormat: String? = null
        var accessToken: String? = null
        var refreshToken: String? = null
        var a1: String? = null
        var r1: String? = null
        var expiresIn: Long? = null
        var tokenType: String? = null
        var messages: List<ApiMessage>? = null

        // Requires the next token to be an object start; any other token makes beginObject throw
        // before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Index -1 means the name is not in options. Both the name and its whole
                    // value, including nested objects or arrays, are skipped, so extra server
                    // fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    deviceKey = nullableStringAdapter.fromJson(reader)
                    // Each branch clears exactly one bit with an AND against its complement. For
                    // example, -1 and 0xFFFFFFFE give 0xFFFFFFFE, clearing bit 0 for device_key. A
                    // key repeated in the input overwrites the local, and its bit stays cleared.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    banReason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    relinkReason = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    relinkTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    relinkMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }

                6 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }

                7 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }

                8 -> {
                    expiryDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }

                9 -> {
                    userState = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }

                10 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }

                11 -> {
                    canContinue = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFF7FF.toInt()
                }

                12 -> {
                    accountNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFEFFF.toInt()
                }

                13 -> {
                    maxConnections = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFDFFF.toInt()
                }

                14 -> {
                    packageDuration = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFBFFF.toInt()
                }

                15 -> {
                    acsUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF7FFF.toInt()
                }

                16 -> {
                    acsIp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFEFFFF.toInt()
                }

                17 -> {
                    acsApiToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFDFFFF.toInt()
                }

                18 -> {
                    // A JSON null here throws a JsonDataException naming both the property and the
                    // JSON key, rather than silently using false.
                    acsEch = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("acsEch", "acs_ech", reader)
                    mask0 = mask0 and 0xFFFBFFFF.toInt()
                }

                19 -> {
                    acsDnsLookup = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("acsDnsLookup", "acs_dns_lookup", reader)
                    mask0 = mask0 and 0xFFF7FFFF.toInt()
                }

                20 -> {
                    apiIp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFEFFFFF.toInt()
                }

                21 -> {
                    apiSkipDns = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("apiSkipDns", "api_skip_dns", reader)
                    mask0 = mask0 and 0xFFDFFFFF.toInt()
                }

                22 -> {
                    backendUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFBFFFFF.toInt()
                }

                23 -> {
                    deviceStatusUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFF7FFFFF.toInt()
                }

                24 -> {
                    updateUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFEFFFFFF.toInt()
                }

                25 -> {
                    profilesUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFDFFFFFF.toInt()
                }

                26 -> {
                    osp1Token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFBFFFFFF.toInt()
                }

                27 -> {
                    osp2Token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xF7FFFFFF.toInt()
                }

                28 -> {
                    osp1TokenV9 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xEFFFFFFF.toInt()
                }

                29 -> {
                    osp2TokenV9 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xDFFFFFFF.toInt()
                }

                30 -> {
                    accountNumberView = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xBFFFFFFF.toInt()
                }

                31 -> {
                    accountNumberApp = nullableStringAdapter.fromJson(reader)
                    // The mask for bit 31 is already a valid Int, so no toInt is needed. Clearing
                    // it sets the sign bit of mask0 to 0.
                    mask0 = mask0 and 0x7FFFFFFF
                }

                32 -> {
                    appAgeOk = nullableBooleanAdapter.fromJson(reader)
                    // Index 32 wraps around to bit 0 of the second mask, because a 32-bit Int can
                    // track only indices 0–31.
                    mask1 = mask1 and 0xFFFFFFFE.toInt()
                }

                33 -> {
                    live = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFFD.toInt()
                }

                34 -> {
                    vod = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFFB.toInt()
                }

                35 -> {
                    ospToken = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFF7.toInt()
                }

                36 -> {
                    ospUrl = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFEF.toInt()
                }

                37 -> {
                    osp = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFDF.toInt()
                }

                38 -> {
                    streamFormat = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFBF.toInt()
                }

                39 -> {
                    accessToken = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFF7F.toInt()
                }

                40 -> {
                    refreshToken = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFEFF.toInt()
                }

                41 -> {
                    a1 = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFDFF.toInt()
                }

                42 -> {
                    r1 = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFBFF.toInt()
                }

                43 -> {
                    // A present expires_in clears bit 11 of mask1 even when its value is null, so
                    // a null sent by the server replaces the constructor default.
                    expiresIn = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFF7FF.toInt()
                }

                44 -> {
                    tokenType = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFEFFF.toInt()
                }

                45 -> {
                    // The last key, index 45, clears bit 13. That makes 0x3FFF the full set of
                    // bits mask1 can lose.
                    messages = nullableListOfApiMessageAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFDFFF.toInt()
                }
            }
        }
        // Consumes the closing brace. A reader still inside the object would fail here, but
        // hasNext being false means every entry was handled.
        reader.endObject()

        // All 46 keys present gives mask0 = 0 and mask1 = 0xFFFFC000, since bits 14–31 of mask1
        // are never cleared. Only then is the plain constructor called. Otherwise, for example
        // with input holding only device_key and status, mask0 = 0xFFFFFFFC and mask1 = -1. The
        // reflective path then passes both masks to the constructor shape Kotlin uses for default
        // arguments: the 46 parameter types, two int masks and a marker. There each set bit makes
        // that parameter take its declared default, so an empty object {} yields every default.
        return if (mask0 == 0 && mask1 == 0xFFFFC000.toInt()) {
            DeviceStatusData(
                deviceKey, status, banReason, relinkReason, relinkTitle, relinkMessage,
                firstName, email, expiryDate, userState, message, canContinue,
                accountNumber, maxConnections, packageDuration, acsUrl, acsIp, acsApiToken,
                acsEch, acsDnsLookup, apiIp, apiSkipDns, backendUrl, deviceStatusUrl,
                updateUrl, profilesUrl, osp1Token, osp2Token, osp1TokenV9, osp2TokenV9,
                accountNumberView, accountNumberApp, appAgeOk, live, vod, ospToken,
                ospUrl, osp, streamFormat, accessToken, refreshToken, a1, r1,
                expiresIn, tokenType, messages,
            )
        } else {
            (
                constructorRef ?: DeviceStatusData::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, String::class.java,
                    Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Long::class.javaObjectType, String::class.java, List::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            ).newInstance(
                deviceKey, status, banReason, relinkReason, relinkTitle, relinkMessage,
                firstName, email, expiryDate, userState, message, canContinue,
                accountNumber, maxConnections, packageDuration, acsUrl, acsIp, acsApiToken,
                acsEch, acsDnsLookup, apiIp, apiSkipDns, backendUrl, deviceStatusUrl,
                updateUrl, profilesUrl, osp1Token, osp2Token, osp1TokenV9, osp2TokenV9,
                accountNumberView, accountNumberApp, appAgeOk, live, vod, ospToken,
                ospUrl, osp, streamFormat, accessToken, refreshToken, a1, r1,
                expiresIn, tokenType, messages, mask0, mask1, null,
            )
        }
    }

    /**
     * Writes every property under its JSON key, in the same order as options. With Moshi's default
     * serializeNulls off, a null value and its name are left out of the output.
     */
    override fun toJson(writer: JsonWriter, value_: DeviceStatusData?) {
        // Rejects a null object outright. Callers who need to write null must use a nullSafe
        // wrapper, which handles null before this method runs.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_key")
        nullableStringAdapter.toJson(writer, value_.deviceKey)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("ban_reason")
        nullableStringAdapter.toJson(writer, value_.banReason)
        writer.name("relink_reason")
        nullableStringAdapter.toJson(writer, value_.relinkReason)
        writer.name("relink_title")
        nullableStringAdapter.toJson(writer, value_.relinkTitle)
        writer.name("relink_message")
        nullableStringAdapter.toJson(writer, value_.relinkMessage)
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, value_.firstName)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("expiry_date")
        nullableStringAdapter.toJson(writer, value_.expiryDate)
        writer.name("user_state")
        nullableStringAdapter.toJson(writer, value_.userState)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("can_continue")
        nullableStringAdapter.toJson(writer, value_.canContinue)
        writer.name("account_number")
        nullableStringAdapter.toJson(writer, value_.accountNumber)
        writer.name("max_connections")
        nullableStringAdapter.toJson(writer, value_.maxConnections)
        writer.name("package_duration")
        nullableStringAdapter.toJson(writer, value_.packageDuration)
        writer.name("acs_url")
        nullableStringAdapter.toJson(writer, value_.acsUrl)
        writer.name("acs_ip")
        nullableStringAdapter.toJson(writer, value_.acsIp)
        writer.name("acs_api_token")
        nullableStringAdapter.toJson(writer, value_.acsApiToken)
        writer.name("acs_ech")
        // The three primitive flags always produce a true or false value, because the property
        // types cannot hold null.
        booleanAdapter.toJson(writer, value_.acsEch)
        writer.name("acs_dns_lookup")
        booleanAdapter.toJson(writer, value_.acsDnsLookup)
        writer.name("api_ip")
        nullableStringAdapter.toJson(writer, value_.apiIp)
        writer.name("api_skip_dns")
        booleanAdapter.toJson(writer, value_.apiSkipDns)
        writer.name("backend_url")
        nullableStringAdapter.toJson(writer, value_.backendUrl)
        writer.name("device_status_url")
        nullableStringAdapter.toJson(writer, value_.deviceStatusUrl)
        writer.name("update_url")
        nullableStringAdapter.toJson(writer, value_.updateUrl)
        writer.name("profiles_url")
        nullableStringAdapter.toJson(writer, value_.profilesUrl)
        writer.name("osp_1_token")
        nullableStringAdapter.toJson(writer, value_.osp1Token)
        writer.name("osp_2_token")
        nullableStringAdapter.toJson(writer, value_.osp2Token)
        writer.name("osp1_token")
        // Writes osp1TokenV9 under "osp1_token", mirroring the read side, so a read followed by a
        // write keeps each of the four token keys separate.
        nullableStringAdapter.toJson(writer, value_.osp1TokenV9)
        writer.name("osp2_token")
        nullableStringAdapter.toJson(writer, value_.osp2TokenV9)
        writer.name("account_number_view")
        nullableStringAdapter.toJson(writer, value_.accountNumberView)
        writer.name("account_number_app")
        nullableStringAdapter.toJson(writer, value_.accountNumberApp)
        writer.name("app_age_ok")
        // app_age_ok goes through the nullable adapter, so a null appAgeOk is written as null, or
        // dropped when nulls are not serialized.
        nullableBooleanAdapter.toJson(writer, value_.appAgeOk)
        writer.name("live")
        nullableStringAdapter.toJson(writer, value_.live)
        writer.name("vod")
        nullableStringAdapter.toJson(writer, value_.vod)
        writer.name("osp_token")
        nullableStringAdapter.toJson(writer, value_.ospToken)
        writer.name("osp_url")
        nullableStringAdapter.toJson(writer, value_.ospUrl)
        writer.name("osp")
        nullableStringAdapter.toJson(writer, value_.osp)
        writer.name("stream_format")
        nullableStringAdapter.toJson(writer, value_.streamFormat)
        writer.name("access_token")
        nullableStringAdapter.toJson(writer, value_.accessToken)
        writer.name("refresh_token")
        nullableStringAdapter.toJson(writer, value_.refreshToken)
        writer.name("a1")
        nullableStringAdapter.toJson(writer, value_.a1)
        writer.name("r1")
        nullableStringAdapter.toJson(writer, value_.r1)
        writer.name("expires_in")
        // Written as a JSON number when present, matching the nullable Long adapter used on read.
        nullableLongAdapter.toJson(writer, value_.expiresIn)
        writer.name("token_type")
        nullableStringAdapter.toJson(writer, value_.tokenType)
        writer.name("messages")
        // Delegates the whole list, including each ApiMessage element, to the parameterized
        // adapter. A null list is handled like any other null value.
        nullableListOfApiMessageAdapter.toJson(writer, value_.messages)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type, for debugging output. It carries no state.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "DeviceStatusData" + ")"
    }
}
