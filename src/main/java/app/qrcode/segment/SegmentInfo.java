/*
 * Describes one finished segment of the input: its mode, start offset, length and charset index.
 * Both the text and the charset table are read through the Config's QrInput. byteLength reports
 * the segment's size, and toString builds a readable debug label.
 */
package app.qrcode.segment;

import app.config.Config;
import app.qrcode.Mode;
import app.qrcode.QrInput;
import app.qrcode.eci.EciTable;

public final class SegmentInfo {
    public final int length;
    public final int start;
    public final Config qr;
    public final int index;
    public final Mode mode;
    public SegmentInfo(Config config, Mode mode, int start, int index, int length) {
        this.qr = config;
        this.mode = mode;
        this.start = start;
        this.index = index;
        this.length = length;
    }

    /** Byte count in the selected charset for byte mode, otherwise the character count. */
    public final int byteLength() {
        // For byte mode, a character that the selected charset encodes in two bytes counts as 2.
        // Every other mode returns the plain character count.
        return this.mode == Mode.BYTE ? ((String) ((QrInput) this.qr.input).text).substring(this.start, this.length + this.start).getBytes(((EciTable) ((QrInput) this.qr.input).table).entries[this.index].charset()).length : this.length;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.mode);
        sb.append('(');
        // ECI segments show the charset's display name instead of text, because their index
        // selects the charset rather than a slice of the input.
        if (this.mode == Mode.ECI) {
            sb.append(((EciTable) ((QrInput) this.qr.input).table).entries[this.index].charset().displayName());
        } else {
            String substring = ((String) ((QrInput) this.qr.input).text).substring(this.start, this.length + this.start);
            StringBuilder printable = new StringBuilder();
            for (int i = 0; i < substring.length(); i++) {
                // Anything outside the printable ASCII range from space to tilde becomes a dot, so
                // the text "A\nB" prints as "A.B" and the label stays on one line.
                if (substring.charAt(i) < ' ' || substring.charAt(i) > '~') {
                    printable.append('.');
                } else {
                    printable.append(substring.charAt(i));
                }
            }
            sb.append(printable.toString());
        }
        sb.append(')');
        return sb.toString();
    }
}
