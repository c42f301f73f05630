package com.drareza.player

import androidx.media3.common.Player
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** Test helpers: a generated WAV and a loopback HTTP server (with Range) that serves it. */
object PlayerTestSupport {
    /** [seconds] of a 440 Hz tone, 16-bit mono PCM at 8 kHz, as WAV bytes. */
    fun wav(seconds: Double): ByteArray {
        val rate = 8000
        val samples = (rate * seconds).toInt()
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            fun le32(v: Int) = out.writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            out.writeBytes("RIFF"); le32(36 + samples * 2); out.writeBytes("WAVE")
            out.writeBytes("fmt "); le32(16); le16(1); le16(1); le32(rate); le32(rate * 2); le16(2); le16(16)
            out.writeBytes("data"); le32(samples * 2)
            for (i in 0 until samples) le16((8000 * Math.sin(2 * Math.PI * 440 * i / rate)).toInt())
        }
        return bytes.toByteArray()
    }

    /**
     * Loopback server: paths in [files] are served with Range support; paths in [statuses] answer
     * with that status code; anything else is 404. Requests are counted per path.
     */
    class Server(
        private val files: Map<String, ByteArray>,
        private val statuses: Map<String, Int> = emptyMap(),
    ) : AutoCloseable {
        val requests = java.util.concurrent.ConcurrentHashMap<String, Int>()
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

        init {
            server.createContext("/") { ex ->
                val path = ex.requestURI.path
                requests.merge(path, 1, Int::plus)
                val body = files[path]
                val status = statuses[path]
                when {
                    status != null -> {
                        ex.responseHeaders.add("Content-Range", "bytes */1000")
                        ex.sendResponseHeaders(status, -1)
                    }
                    body == null -> ex.sendResponseHeaders(404, -1)
                    else -> {
                        val range = ex.requestHeaders.getFirst("Range")
                        var from = 0
                        var to = body.size - 1
                        if (range != null && range.startsWith("bytes=")) {
                            val (a, b) = range.removePrefix("bytes=").split("-", limit = 2)
                            from = a.toInt()
                            if (b.isNotEmpty()) to = minOf(b.toInt(), body.size - 1)
                        }
                        ex.responseHeaders.add("Content-Type", "audio/wav")
                        if (range != null) {
                            ex.responseHeaders.add("Content-Range", "bytes $from-$to/${body.size}")
                            ex.sendResponseHeaders(206, (to - from + 1).toLong())
                        } else {
                            ex.sendResponseHeaders(200, body.size.toLong())
                        }
                        ex.responseBody.use { it.write(body, from, to - from + 1) }
                    }
                }
                ex.close()
            }
            server.start()
        }

        fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

        override fun close() = server.stop(0)
    }

    /** Idles the main looper 10 ms per step (also moves the playback thread's clock) until [done]. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        return done()
    }

    fun stateName(state: Int) = when (state) {
        Player.STATE_IDLE -> "IDLE"; Player.STATE_BUFFERING -> "BUFFERING"
        Player.STATE_READY -> "READY"; Player.STATE_ENDED -> "ENDED"; else -> "?$state"
    }
}

/**
 * A small MPEG-TS stream: PAT, PMT and one MPEG-1 Layer II audio stream (silent 48 kHz mono frames,
 * 24 ms each) with PTS and PCR, [seconds] long, starting at [startPtsMs].
 */
object TsTestStream {
    private const val PMT_PID = 0x1000
    private const val AUDIO_PID = 0x101
    private const val FRAME_BYTES = 96          // 32 kbit/s at 48 kHz: 144 * 32000 / 48000
    private const val FRAME_90K = 2160L         // 1152 samples at 48 kHz in 90 kHz ticks
    private const val FRAMES_PER_PES = 10

    private fun crc32(data: ByteArray, from: Int, to: Int): Int {
        var crc = -1
        for (i in from until to) {
            crc = crc xor ((data[i].toInt() and 0xFF) shl 24)
            repeat(8) { crc = if (crc < 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1 }
        }
        return crc
    }

    private fun section(body: ByteArray): ByteArray {
        // pointer field, then the section with its CRC.
        val s = ByteArray(1 + body.size + 4)
        body.copyInto(s, 1)
        val crc = crc32(s, 1, 1 + body.size)
        for (i in 0 until 4) s[1 + body.size + i] = (crc ushr (24 - 8 * i)).toByte()
        return s
    }

    private fun psiPacket(pid: Int, cc: Int, payload: ByteArray): ByteArray {
        val p = ByteArray(188) { 0xFF.toByte() }
        p[0] = 0x47; p[1] = (0x40 or (pid shr 8)).toByte(); p[2] = pid.toByte(); p[3] = (0x10 or (cc and 0xF)).toByte()
        payload.copyInto(p, 4)
        return p
    }

    private fun pat(cc: Int) = psiPacket(0, cc, section(byteArrayOf(
        0x00, 0xB0.toByte(), 0x0D, 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00,
        0x00, 0x01, (0xE0 or (PMT_PID shr 8)).toByte(), PMT_PID.toByte(),
    )))

    private fun pmt(cc: Int) = psiPacket(PMT_PID, cc, section(byteArrayOf(
        0x02, 0xB0.toByte(), 0x12, 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00,
        (0xE0 or (AUDIO_PID shr 8)).toByte(), AUDIO_PID.toByte(), 0xF0.toByte(), 0x00,
        0x03, (0xE0 or (AUDIO_PID shr 8)).toByte(), AUDIO_PID.toByte(), 0xF0.toByte(), 0x00,
    )))

    private fun silentFrame() = ByteArray(FRAME_BYTES).also {
        it[0] = 0xFF.toByte(); it[1] = 0xFD.toByte(); it[2] = 0x14; it[3] = 0xC0.toByte()
    }

    private fun pes(pts: Long, frames: Int): ByteArray {
        val es = ByteArray(frames * FRAME_BYTES).also { b -> repeat(frames) { silentFrame().copyInto(b, it * FRAME_BYTES) } }
        val h = ByteArray(14)
        h[0] = 0; h[1] = 0; h[2] = 1; h[3] = 0xC0.toByte()
        val len = 8 + es.size
        h[4] = (len shr 8).toByte(); h[5] = len.toByte()
        h[6] = 0x80.toByte(); h[7] = 0x80.toByte(); h[8] = 5
        h[9] = (0x21 or ((pts shr 29).toInt() and 0x0E)).toByte()
        h[10] = (pts shr 22).toByte(); h[11] = (((pts shr 14).toInt() and 0xFE) or 1).toByte()
        h[12] = (pts shr 7).toByte(); h[13] = (((pts shl 1).toInt() and 0xFE) or 1).toByte()
        return h + es
    }

    /** Splits one PES into 188-byte packets; the first carries the PCR. */
    private fun pesPackets(pes: ByteArray, pcr: Long, ccStart: Int): List<ByteArray> {
        val out = mutableListOf<ByteArray>()
        var pos = 0
        var cc = ccStart
        while (pos < pes.size) {
            val p = ByteArray(188)
            p[0] = 0x47
            p[1] = ((if (pos == 0) 0x40 else 0) or (AUDIO_PID shr 8)).toByte(); p[2] = AUDIO_PID.toByte()
            // Adaptation field content (after its length byte): flags, then PCR on the first packet.
            val af = mutableListOf<Byte>()
            if (pos == 0) {
                af += listOf(0x10.toByte(), (pcr shr 25).toByte(), (pcr shr 17).toByte(), (pcr shr 9).toByte(),
                    (pcr shr 1).toByte(), (((pcr and 1) shl 7) or 0x7E).toByte(), 0)
            }
            val left = pes.size - pos
            var afTotal = if (pos == 0) 1 + af.size else 0   // with its length byte
            if (left < 184 - afTotal) {
                val need = 184 - left                           // adaptation bytes needed in total
                if (afTotal == 0 && need >= 2) af += 0x00.toByte()
                while (1 + af.size < need) af += 0xFF.toByte()
                afTotal = need
            }
            var i = 4
            if (afTotal > 0) {
                p[3] = (0x30 or (cc and 0xF)).toByte()
                p[i++] = (afTotal - 1).toByte()
                af.forEach { p[i++] = it }
            } else p[3] = (0x10 or (cc and 0xF)).toByte()
            val n = 188 - i
            pes.copyInto(p, i, pos, pos + n)
            pos += n
            cc++
            out += p
        }
        return out
    }

    fun build(seconds: Double, startPtsMs: Long = 0): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var cc = 0
        var pts = 90L * startPtsMs + 90_000   // leave room before the first PTS
        val endPts = pts + (seconds * 90_000).toLong()
        var psiCc = 0
        while (pts < endPts) {
            out.write(pat(psiCc)); out.write(pmt(psiCc)); psiCc++
            val packets = pesPackets(pes(pts, FRAMES_PER_PES), pts - 9_000, cc)
            cc += packets.size
            packets.forEach { out.write(it) }
            pts += FRAME_90K * FRAMES_PER_PES
        }
        return out.toByteArray()
    }
}
