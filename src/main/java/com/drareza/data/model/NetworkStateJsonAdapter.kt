/*
 * Converts NetworkState to and from JSON objects, taking its String, boxed Int and List<String>
 * adapters from the Moshi instance it is built with. fromJson collects the eight known keys into
 * locals and clears one bit of mask0 for each key it reads, skipping any unknown key. When all
 * eight keys arrived, it calls the NetworkState constructor directly. Otherwise it calls the
 * synthetic defaults constructor, cached in constructorRef, so missing properties fall back to
 * null. toJson writes the same eight keys in the same order, whatever their values.
 */
package com.drareza.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NetworkStateJsonAdapter(moshi: Moshi) : JsonAdapter<NetworkState>() {

  /**
   * Positions 0 to 7 here are the branch numbers in fromJson and the bit numbers in mask0, so
   * reordering this list would assign values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("connection_type",
      "signal_strength_dbm", "signal_strength_bars", "dns_servers", "ip_address", "gateway",
      "subnet_mask", "dhcp_server")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "connectionType")

  /**
   * The boxed Int adapter is shared by signalStrengthDbm and signalStrengthBars, so both accept a
   * JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "signalStrengthDbm")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "dnsServers")

  @Volatile
  private var constructorRef: Constructor<NetworkState>? = null

  /**
   * 34 is the exact length of "GeneratedJsonAdapter(NetworkState)": 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("NetworkState").append(')') }

  override fun fromJson(reader: JsonReader): NetworkState {
    var connectionType: String? = null
    var signalStrengthDbm: Int? = null
    var signalStrengthBars: Int? = null
    var dnsServers: List<String>? = null
    var ipAddress: String? = null
    var gateway: String? = null
    var subnetMask: String? = null
    var dhcpServer: String? = null
    // Begins as all ones; each of the eight branches clears its own bit, so the low byte records
    // which keys were present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          connectionType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          signalStrengthDbm = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          signalStrengthBars = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          dnsServers = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          ipAddress = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          gateway = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          subnetMask = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          dhcpServer = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff00 means bits 0 to 7 are all cleared. For example, a payload with only ip_address
    // and gateway clears bits 4 and 5, giving 0xffffffcf. That falls to the reflective branch, and
    // the other six properties take their null defaults.
    return if (mask0 == 0xffffff00.toInt()) {
      NetworkState(
        connectionType = connectionType,
        signalStrengthDbm = signalStrengthDbm,
        signalStrengthBars = signalStrengthBars,
        dnsServers = dnsServers,
        ipAddress = ipAddress,
        gateway = gateway,
        subnetMask = subnetMask,
        dhcpServer = dhcpServer
      )
    } else {
      // The eight property types are followed by the int bitmask and the DefaultConstructorMarker,
      // the form of Kotlin's constructor for parameters with default values.
      val localConstructor: Constructor<NetworkState> = this.constructorRef ?:
          NetworkState::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, List::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 tells the constructor which arguments to replace with defaults. The trailing null
      // fills the marker parameter.
      localConstructor.newInstance(connectionType, signalStrengthDbm, signalStrengthBars, dnsServers,
          ipAddress, gateway, subnetMask, dhcpServer, mask0, null)
    }
  }

  /**
   * A null NetworkState throws here, so callers that may pass null need the nullSafe() wrapper.
   * Null property values are left to the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: NetworkState?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("connection_type")
    nullableStringAdapter.toJson(writer, value.connectionType)
    writer.name("signal_strength_dbm")
    nullableIntAdapter.toJson(writer, value.signalStrengthDbm)
    writer.name("signal_strength_bars")
    nullableIntAdapter.toJson(writer, value.signalStrengthBars)
    writer.name("dns_servers")
    nullableListOfStringAdapter.toJson(writer, value.dnsServers)
    writer.name("ip_address")
    nullableStringAdapter.toJson(writer, value.ipAddress)
    writer.name("gateway")
    nullableStringAdapter.toJson(writer, value.gateway)
    writer.name("subnet_mask")
    nullableStringAdapter.toJson(writer, value.subnetMask)
    writer.name("dhcp_server")
    nullableStringAdapter.toJson(writer, value.dhcpServer)
    writer.endObject()
  }
}
