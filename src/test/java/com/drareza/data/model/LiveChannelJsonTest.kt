package com.drareza.data.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** A live channel (and the live TV category list) read from JSON of the service's shape. */
class LiveChannelJsonTest {
    private val moshi = Moshi.Builder().add(StrictJsonBooleanAdapter).build()
    private val adapter = moshi.adapter(LiveChannel::class.java)

    @Test
    fun channelOfTheServiceReadsWithDefaultsForAbsentKeys() {
        val channel = adapter.fromJson(
            """
            {"num": 3, "name": "News 24", "stream_type": "live", "stream_id": 1001,
             "stream_icon": "https://images.example/logos/1001.png", "epg_channel_id": "news24.example",
             "added": "1700000000", "category_id": "12", "is_adult": 0, "custom_sid": null,
             "tv_archive": 1, "tv_archive_duration": 3,
             "links": {"m3u8": "https://live.example/1001.m3u8", "ts": "https://live.example/1001.ts"},
             "categories": [12, 40], "epgNow": "Morning news", "epgNowStartEpoch": 1700000000,
             "unknown_key": {"nested": [1, 2]}}
            """.trimIndent()
        )!!
        assertEquals("News 24", channel.name)
        // A numeric stream_id is read as its string.
        assertEquals("1001", channel.streamId)
        assertEquals(3, channel.num)
        assertEquals("12", channel.categoryId)
        assertEquals(0, channel.isAdult)
        assertEquals(StreamLinks(m3u8 = "https://live.example/1001.m3u8", ts = "https://live.example/1001.ts"), channel.links)
        assertEquals(listOf(12, 40), channel.categories)
        assertEquals(1_700_000_000L, channel.epgNowStartEpoch)
        // Absent keys take the model's defaults: only an explicit is_live true marks a channel live.
        assertFalse(channel.isLive)
        assertEquals("absent", channel.rawIsLiveLog)
        assertEquals(emptyList<String>(), channel.playUrlTemplates)
        assertNull(channel.epgNext)
        // Written and read back, the channel is unchanged.
        assertEquals(channel, adapter.fromJson(adapter.toJson(channel)))
    }

    @Test
    fun requiredAndNonNullKeysAreEnforced() {
        val missingId = assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"name": "A"}""") }
        assertTrue(missingId.message!!.contains("stream_id"))
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"name": null, "stream_id": "1"}""") }
        // Defaulted but non-null: an explicit null is an error, not the default.
        assertThrows(JsonDataException::class.java) {
            adapter.fromJson("""{"name": "A", "stream_id": "1", "playUrlTemplates": null}""")
        }
        assertThrows(JsonDataException::class.java) {
            adapter.fromJson("""{"name": "A", "stream_id": "1", "is_adult": null}""")
        }
        // Nullable with a default: an explicit null stays null.
        assertNull(adapter.fromJson("""{"name": "A", "stream_id": "1", "stream_icon": null}""")!!.streamIcon)
    }

    @Test
    fun adultCategoryFlagIsTrueOnlyForJsonTrue() {
        val categories = moshi.adapter(LiveTvMasterCategory::class.java)
        fun adultOf(value: String) =
            categories.fromJson("""{"live_tv_cat_id": "7", "live_tv_cat_name": "Adult", "is_adult_cat": $value}""")!!.isAdultCat
        assertTrue(adultOf("true"))
        assertFalse(adultOf("1"))
        assertFalse(adultOf("\"true\""))
        // An explicit null never reaches the flag's adapter: it is an error, as for any non-null key.
        assertThrows(JsonDataException::class.java) { adultOf("null") }
        val absent = categories.fromJson("""{"live_tv_cat_name": "Sports", "channel_count": 20}""")!!
        assertFalse(absent.isAdultCat)
        assertEquals("", absent.catId)
        assertEquals(20, absent.channelCount)
    }
}
