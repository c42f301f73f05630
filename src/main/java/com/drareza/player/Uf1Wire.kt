package com.drareza.player

// =============================================================================
// Uf1Wire.kt — MPEG-TS null-PID marker carrying a PTS-discontinuity reason.
// -----------------------------------------------------------------------------
// MARKER, BIG-ENDIAN (offsets relative to the start of the magic):
//   bytes 0-3     "UF1\0"            magic (ASCII "UF","1" + 0x00)
//   byte  4       reason             1 = Feed swap
//                                    2 = Feed swap (retune)
//                                    anything else = ignored
//   bytes 5-8     epoch              uint32
//
// In a TS packet the marker sits on PID 8190, at the start of the payload
// (after the adaptation field when one is present).
// =============================================================================
object Uf1Wire {
    const val PID: Int = 8190
    const val TS_PKT: Int = 188
    /** "UF1" + 0x00 */
    val MAGIC: ByteArray = byteArrayOf(0x55, 0x46, 0x31, 0x00)
    /** Number of marker packets per burst. */
    const val BURST_COUNT: Int = 3

    // reason byte (see layout above)
    const val REASON_FEED_SWAP: Int = 1
    const val REASON_FEED_SWAP_RETUNE: Int = 2

    fun isValidReason(reason: Int): Boolean = when (reason) {
        REASON_FEED_SWAP, REASON_FEED_SWAP_RETUNE -> true
        else -> false
    }

    data class Marker(val reason: Int, val epoch: Long)

    /**
     * Scan a buffer for MAGIC at ANY alignment and read the
     * [reason, epoch] that follow it.
     *
     * `epoch` is uint32 unsigned, lands in Long. Returns null if nothing valid
     * found.
     */
    fun parsePayload(data: ByteArray, offset: Int = 0, length: Int = data.size - offset): Marker? {
        val end = offset + length
        /**
         * Nine bytes are needed: four of magic, one reason byte and four of epoch. A zero or
         * negative length returns null here.
         */
        if (length < MAGIC.size + 5) return null
        var i = offset
        /**
         * This bound keeps all nine reads inside [offset, end).
         */
        while (i + MAGIC.size + 5 <= end) {
            var match = true
            for (j in MAGIC.indices) {
                if (data[i + j] != MAGIC[j]) { match = false; break }
            }
            if (match) {
                val reason = data[i + MAGIC.size].toInt() and 0xFF
                // A magic followed by a bad reason is passed over one byte on, so a valid marker
                // later in the buffer can still match.
                if (!isValidReason(reason)) { i++; continue }
                // Each byte is masked before the shift into a Long, so FF FF FF FF gives
                // 4294967295, not -1.
                val ep = ((data[i + MAGIC.size + 1].toLong() and 0xFF) shl 24) or
                         ((data[i + MAGIC.size + 2].toLong() and 0xFF) shl 16) or
                         ((data[i + MAGIC.size + 3].toLong() and 0xFF) shl 8)  or
                         (data[i + MAGIC.size + 4].toLong() and 0xFF)
                return Marker(reason, ep)
            }
            i++
        }
        return null
    }

    /**
     * Try to extract a UF1 marker from a single 188-byte TS packet.
     * Returns null if the packet is short, the sync byte is not 0x47,
     * PID != 8190, the packet carries no payload (adaptation_field_control
     * not 01 or 11), or magic is absent / the reason is invalid.
     */
    fun parseTsPacket(packet: ByteArray, offset: Int = 0): Marker? {
        if (offset + TS_PKT > packet.size) return null
        if ((packet[offset].toInt() and 0xFF) != 0x47) return null
        // The PID is 13 bits: the low five bits of byte 1, then byte 2. 8190 is 0x1FFE.
        val pid = ((packet[offset + 1].toInt() and 0x1F) shl 8) or (packet[offset + 2].toInt() and 0xFF)
        if (pid != PID) return null
        // adaptation_field_control is bits 5-4 of byte 3.
        val afc = (packet[offset + 3].toInt() shr 4) and 0x3
        if (afc != 0x1 && afc != 0x3) return null
        var start = offset + 4
        // AFC=3: adaptation field precedes the payload — skip it.
        if (afc == 0x3) start += (packet[start].toInt() and 0xFF) + 1
        // This also rejects an adaptation field that runs past the packet. For example, a length
        // byte of 183 puts start at the packet end.
        if (start + MAGIC.size + 5 > offset + TS_PKT) return null
        // Unlike parsePayload, the magic must sit exactly at the payload start; there is no scan.
        for (j in MAGIC.indices) {
            if (packet[start + j] != MAGIC[j]) return null
        }
        val reason = packet[start + MAGIC.size].toInt() and 0xFF
        if (!isValidReason(reason)) return null
        val ep = ((packet[start + MAGIC.size + 1].toLong() and 0xFF) shl 24) or
                 ((packet[start + MAGIC.size + 2].toLong() and 0xFF) shl 16) or
                 ((packet[start + MAGIC.size + 3].toLong() and 0xFF) shl 8)  or
                 (packet[start + MAGIC.size + 4].toLong() and 0xFF)
        return Marker(reason, ep)
    }
}
