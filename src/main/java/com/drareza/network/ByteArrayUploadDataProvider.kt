/*
 * Supplies a fixed byte array as a Cronet upload body. Each read copies the next chunk and
 * advances an offset, and rewind resets the offset so a retried upload starts from the first byte.
 */
package com.drareza.network

import java.nio.ByteBuffer
import kotlin.math.min
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink

internal class ByteArrayUploadDataProvider(
    private val data: ByteArray
) : UploadDataProvider() {

    private var offset = 0

    override fun getLength(): Long = data.size.toLong()

    override fun read(uploadDataSink: UploadDataSink, byteBuffer: ByteBuffer) {
        // With 10 bytes, offset 8 and 4 bytes free, it copies 2 bytes.
        val toRead = min(data.size - offset, byteBuffer.remaining())
        byteBuffer.put(data, offset, toRead)
        offset += toRead
        uploadDataSink.onReadSucceeded(false)
    }

    override fun rewind(uploadDataSink: UploadDataSink) {
        offset = 0
        uploadDataSink.onRewindSucceeded()
    }
}
