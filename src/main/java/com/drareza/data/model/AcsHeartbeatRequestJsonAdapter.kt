/*
 * Converts AcsHeartbeatRequest to and from a JSON object using Moshi. fromJson matches each key by
 * its index in options, keeps the value in a local and clears a bit of mask0 for each optional
 * parameter it reads. Once the object ends, the mask chooses between the primary constructor and a
 * reflectively found defaults constructor cached in constructorRef. toJson writes the seven keys
 * in a fixed order through the same nested adapters, which come from the Moshi instance given at
 * construction.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AcsHeartbeatRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcsHeartbeatRequest>() {
  /**
   * selectName returns an index into this list, and the branches 0 to 6 of fromJson rely on this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_version",
      "app_codeword", "device_status", "playback_state", "last_config_version", "last_error",
      "command_results")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appVersion")

  /**
   * Serves app_codeword, last_config_version and last_error, all of which accept JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "appCodeword")

  private val nullableDeviceStatusAdapter: JsonAdapter<DeviceStatus?> =
      moshi.adapter(DeviceStatus::class.java, emptySet(), "deviceStatus")

  private val nullablePlaybackStateAdapter: JsonAdapter<PlaybackState?> =
      moshi.adapter(PlaybackState::class.java, emptySet(), "playbackState")

  private val nullableListOfCommandResultAdapter:
      JsonAdapter<List<CommandResult>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      CommandResult::class.java), emptySet(), "commandResults")

  /**
   * Filled on the first call that needs defaults and reused afterwards; volatile so other threads
   * see the stored value.
   */
  @Volatile
  private var constructorRef: Constructor<AcsHeartbeatRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"AcsHeartbeatRequest"})"

  override fun fromJson(reader: JsonReader): AcsHeartbeatRequest {
    var appVersion: String? = null
    var deviceStatus: DeviceStatus? = null
    var playbackState: PlaybackState? = null
    var appCodeword: String? = null
    var lastConfigVersion: String? = null
    var lastError: String? = null
    var commandResults: List<CommandResult>? = null
    // Every bit starts set, and branches 1 to 6 clear bit n for parameter n. Bit 0 belongs to
    // appVersion, which has no default, so it stays set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means the key is not in options; its name and value are skipped so unknown fields do
      // not stop parsing.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // JSON null for app_version is an error here, not a fallback to absence.
          appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
              "app_version", reader)
        }
        1 -> {
          appCodeword = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          deviceStatus = nullableDeviceStatusAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          playbackState = nullablePlaybackStateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          lastConfigVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          lastError = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          commandResults = nullableListOfCommandResultAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff81 is -1 with bits 1 through 6 cleared, which holds only when all six optional keys
    // appeared. An object holding only app_version and last_error leaves mask0 at 0xffffffdf, so
    // the defaults constructor runs with bits 1 to 4 and 6 still set.
    if (mask0 == 0xffffff81.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AcsHeartbeatRequest(
          appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version",
              reader),
          appCodeword = appCodeword,
          deviceStatus = deviceStatus,
          playbackState = playbackState,
          lastConfigVersion = lastConfigVersion,
          lastError = lastError,
          commandResults = commandResults
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<AcsHeartbeatRequest> = this.constructorRef
          ?: AcsHeartbeatRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, DeviceStatus::class.java, PlaybackState::class.java, String::class.java,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // mask0 follows the seven properties so the defaults constructor replaces each parameter
      // whose bit is still set; the trailing null fills the marker parameter. A missing
      // app_version still fails here.
      return localConstructor.newInstance(
          appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
          appCodeword,
          deviceStatus,
          playbackState,
          lastConfigVersion,
          lastError,
          commandResults,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AcsHeartbeatRequest?) {
    // Throws instead of writing JSON null; nullSafe() is the way to allow a null value.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value is null; the writer's serializeNulls setting
    // decides whether those nulls reach the output.
    writer.beginObject()
    writer.name("app_version")
    stringAdapter.toJson(writer, value_.appVersion)
    writer.name("app_codeword")
    nullableStringAdapter.toJson(writer, value_.appCodeword)
    writer.name("device_status")
    nullableDeviceStatusAdapter.toJson(writer, value_.deviceStatus)
    writer.name("playback_state")
    nullablePlaybackStateAdapter.toJson(writer, value_.playbackState)
    writer.name("last_config_version")
    nullableStringAdapter.toJson(writer, value_.lastConfigVersion)
    writer.name("last_error")
    nullableStringAdapter.toJson(writer, value_.lastError)
    writer.name("command_results")
    nullableListOfCommandResultAdapter.toJson(writer, value_.commandResults)
    writer.endObject()
  }
}
