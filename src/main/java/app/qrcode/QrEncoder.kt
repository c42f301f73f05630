package app.qrcode

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

/** QR codes of the activation and support links (zxing's QR writer). */
object QrEncoder {
    /** The QR code of [contents] as a [width] x [height] matrix; throws WriterException on failure. */
    @JvmStatic
    fun encode(contents: String, width: Int, height: Int, hints: Map<EncodeHintType, *>?): BitMatrix =
        QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints)
}
