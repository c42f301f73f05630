/*
 * Builds a linked chain of QR encoding steps, each pointing back to the step before it. The
 * constructor reads the text and the charset table from QrInput and the count-field width from
 * VersionInfo, then adds this step's cost to the previous total.
 */
package app.qrcode.segment;

import app.qrcode.Mode;
import app.qrcode.QrInput;
import app.qrcode.VersionInfo;
import app.qrcode.eci.EciTable;

/** One step of a segment chain; {@code bitLength} is the encoded size in bits up to and including this step. */
public final class Segment {
    public final int start;
    public final int count;
    public final int ecInfo;
    public final Mode mode;
    public final Segment previous;
    public final int bitLength;
    public Segment(QrInput qrInput, Mode mode, int start, int encoderIndex, int count, Segment segment, VersionInfo versionInfo) {
        int charsetChanged;
        this.mode = mode;
        this.start = start;
        // Non-byte steps inherit the charset index from the previous step; byte steps, and a first
        // step, take the given encoderIndex.
        this.ecInfo = (mode != Mode.BYTE && segment != null) ? segment.ecInfo : encoderIndex;
        this.count = count;
        this.previous = segment;
        int bits = segment != null ? segment.bitLength : 0;
        // The charset counts as changed for a first byte step whose index is not 0, or whenever
        // the index differs from the previous step's index.
        if (!(mode == Mode.BYTE && segment == null && this.ecInfo != 0) && (segment == null || this.ecInfo == segment.ecInfo)) {
            charsetChanged = 0;
        } else {
            charsetChanged = 1;
        }
        // A new mode header is needed when the mode or the charset changes.
        if (segment == null || mode != segment.mode || charsetChanged != 0) {
            // The header costs 4 mode bits plus the count-field width for this version, so
            // consecutive steps of the same mode and charset pay it only once.
            bits += 4 + mode.countBits(versionInfo);
        }
        // Ordinal 1 adds 4, 7 or 10 bits for 1, 2 or more characters, and ordinal 2 adds 6 or 11;
        // for example, a 2-character ordinal-1 step that follows the same mode adds only 7 bits.
        switch (mode.ordinal()) {
            case 1:
                bits += count != 1 ? count == 2 ? 7 : 10 : 4;
                break;
            case 2:
                bits += count != 1 ? 11 : 6;
                break;
            case 4:
                // Costs 8 bits per byte in the selected charset, plus 12 more when the charset
                // changed; other ordinals not listed add only the header.
                bits += ((String) qrInput.text).substring(start, count + start).getBytes(((EciTable) qrInput.table).entries[encoderIndex].charset()).length * 8;
                if (charsetChanged != 0) {
                    bits += 12;
                    break;
                }
                break;
            case 6:
                bits += 13;
                break;
        }
        this.bitLength = bits;
    }
}
