// Backend stand-in: generates the served media (solid PNG images, a WAV tone, MPEG-TS with MPEG audio, HLS playlists, a small APK).
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Media {
    private Media() { }

    // ------------------------------------------------------------------ PNG
    /** A solid-colour RGB PNG of w x h pixels. */
    public static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) raw.write(row, 0, row.length);
        Deflater d = new Deflater(9);
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        be32(ihdr, w); be32(ihdr, h);
        ihdr.write(8); ihdr.write(2); ihdr.write(0); ihdr.write(0); ihdr.write(0);
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        be32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        be32(out, (int) crc.getValue());
    }

    private static void be32(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24); o.write(v >>> 16); o.write(v >>> 8); o.write(v);
    }

    // ------------------------------------------------------------------ WAV
    /** A sine tone as 16-bit mono PCM WAV at 8 kHz. */
    public static byte[] wav(double seconds, double hz) {
        int rate = 8000, n = (int) (rate * seconds);
        ByteArrayOutputStream o = new ByteArrayOutputStream(44 + n * 2);
        o.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII)); le32(o, 36 + n * 2);
        o.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)); le32(o, 16);
        le16(o, 1); le16(o, 1); le32(o, rate); le32(o, rate * 2); le16(o, 2); le16(o, 16);
        o.writeBytes("data".getBytes(StandardCharsets.US_ASCII)); le32(o, n * 2);
        for (int k = 0; k < n; k++) le16(o, (int) (6000 * Math.sin(2 * Math.PI * hz * k / rate)));
        return o.toByteArray();
    }

    private static void le32(ByteArrayOutputStream o, int v) { o.write(v); o.write(v >>> 8); o.write(v >>> 16); o.write(v >>> 24); }

    private static void le16(ByteArrayOutputStream o, int v) { o.write(v); o.write(v >>> 8); }

    // ------------------------------------------------------------------ MPEG-TS
    /** MPEG-1 Layer II, 48 kHz, 32 kbit/s, mono: 96-byte frames of 1152 samples (24 ms, 2160 ticks of 90 kHz). */
    public static final int FRAME_TICKS = 2160;
    public static final int FRAMES_PER_SEGMENT = 80; // 1.92 s
    public static final double SEGMENT_SECONDS = FRAMES_PER_SEGMENT * FRAME_TICKS / 90000.0;

    private static byte[] mp2Frame() {
        byte[] f = new byte[96]; // all bit allocations zero: a silent frame
        f[0] = (byte) 0xFF; f[1] = (byte) 0xFD; f[2] = (byte) 0x14; f[3] = (byte) 0xC0;
        return f;
    }

    private static final int PMT_PID = 0x1000, AUDIO_PID = 0x101;

    /**
     * An MPEG-TS stream of frameCount silent MPEG audio frames, the first at firstFrame (so its PTS is
     * firstFrame * 2160 plus a fixed offset): with PAT and PMT at the start; segments made with
     * consecutive firstFrame values join seamlessly.
     */
    public static byte[] ts(long firstFrame, int frameCount) {
        ByteArrayOutputStream o = new ByteArrayOutputStream((frameCount + 4) * 188);
        int[] cc = new int[0x2000];
        byte[] frame = mp2Frame();
        for (int k = 0; k < frameCount; k++) {
            if (k % 40 == 0) { // PAT/PMT about every second
                packet(o, cc, 0, true, false, -1, psi(0x00, patBody()));
                packet(o, cc, PMT_PID, true, false, -1, psi(0x02, pmtBody()));
            }
            long pts = (90000L + (firstFrame + k) * FRAME_TICKS) & 0x1FFFFFFFFL;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            pes.write(0); pes.write(0); pes.write(1); pes.write(0xC0);
            int len = 3 + 5 + frame.length;
            pes.write(len >> 8); pes.write(len);
            pes.write(0x80); pes.write(0x80); pes.write(5);
            pes.write((int) (0x21 | ((pts >> 29) & 0x0E)));
            pes.write((int) (pts >> 22)); pes.write((int) (((pts >> 14) & 0xFE) | 1));
            pes.write((int) (pts >> 7)); pes.write((int) (((pts << 1) & 0xFE) | 1));
            pes.write(frame, 0, frame.length);
            packet(o, cc, AUDIO_PID, true, true, pts - 9000, pes.toByteArray());
        }
        return o.toByteArray();
    }

    private static byte[] patBody() {
        return new byte[]{0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) (0xE0 | (PMT_PID >> 8)), (byte) PMT_PID};
    }

    private static byte[] pmtBody() {
        return new byte[]{0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
            (byte) (0xE0 | (AUDIO_PID >> 8)), (byte) AUDIO_PID, (byte) 0xF0, 0x00,
            0x03, (byte) (0xE0 | (AUDIO_PID >> 8)), (byte) AUDIO_PID, (byte) 0xF0, 0x00};
    }

    /** A PSI section (table id, section syntax, CRC) preceded by its pointer field. */
    private static byte[] psi(int tableId, byte[] body) {
        int sectionLength = body.length + 4;
        byte[] s = new byte[1 + 3 + body.length + 4];
        s[0] = 0; // pointer field
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | (sectionLength >> 8));
        s[3] = (byte) sectionLength;
        System.arraycopy(body, 0, s, 4, body.length);
        int crc = crc32mpeg(s, 1, 3 + body.length);
        int p = 4 + body.length;
        s[p] = (byte) (crc >>> 24); s[p + 1] = (byte) (crc >>> 16); s[p + 2] = (byte) (crc >>> 8); s[p + 3] = (byte) crc;
        return s;
    }

    private static int crc32mpeg(byte[] b, int off, int len) {
        int crc = 0xFFFFFFFF;
        for (int k = off; k < off + len; k++) {
            crc ^= (b[k] & 0xFF) << 24;
            for (int j = 0; j < 8; j++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    /** Writes payload in 188-byte packets; the first carries the unit start flag and, if pcr >= 0, a PCR. */
    private static void packet(ByteArrayOutputStream o, int[] cc, int pid, boolean start, boolean randomAccess, long pcr, byte[] payload) {
        int pos = 0;
        boolean first = true;
        while (pos < payload.length) {
            byte[] p = new byte[188];
            p[0] = 0x47;
            p[1] = (byte) (((first && start) ? 0x40 : 0) | (pid >> 8));
            p[2] = (byte) pid;
            int headerEnd = 4;
            byte[] af = null;
            if (first && pcr >= 0) {
                af = new byte[8];
                af[0] = 7;
                af[1] = (byte) (0x10 | (randomAccess ? 0x40 : 0));
                long base = pcr & 0x1FFFFFFFFL;
                af[2] = (byte) (base >> 25); af[3] = (byte) (base >> 17); af[4] = (byte) (base >> 9);
                af[5] = (byte) (base >> 1); af[6] = (byte) (((base & 1) << 7) | 0x7E); af[7] = 0;
            }
            int room = 184 - (af == null ? 0 : af.length);
            int n = Math.min(room, payload.length - pos);
            int stuffing = room - n;
            if (stuffing > 0) {
                if (af == null) {
                    af = new byte[stuffing];
                    af[0] = (byte) (stuffing - 1);
                    if (stuffing > 1) af[1] = 0;
                    for (int k = 2; k < stuffing; k++) af[k] = (byte) 0xFF;
                } else {
                    byte[] bigger = new byte[af.length + stuffing];
                    System.arraycopy(af, 0, bigger, 0, af.length);
                    for (int k = af.length; k < bigger.length; k++) bigger[k] = (byte) 0xFF;
                    bigger[0] = (byte) (bigger.length - 1);
                    af = bigger;
                }
            }
            p[3] = (byte) ((af != null ? 0x30 : 0x10) | (cc[pid] & 0x0F));
            cc[pid]++;
            if (af != null) { System.arraycopy(af, 0, p, 4, af.length); headerEnd += af.length; }
            System.arraycopy(payload, pos, p, headerEnd, n);
            pos += n;
            first = false;
            o.write(p, 0, 188);
        }
    }

    // ------------------------------------------------------------------ HLS
    /** A media playlist of segments [firstSeq, firstSeq + count); live playlists have no ENDLIST. */
    public static String hlsPlaylist(long firstSeq, int count, boolean live, String segmentPrefix) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        b.append("#EXT-X-TARGETDURATION:2\n");
        b.append("#EXT-X-MEDIA-SEQUENCE:").append(firstSeq).append('\n');
        if (!live) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long s = firstSeq; s < firstSeq + count; s++) {
            b.append(String.format(java.util.Locale.ROOT, "#EXTINF:%.3f,\n", SEGMENT_SECONDS));
            b.append(segmentPrefix).append(s).append(".ts\n");
        }
        if (!live) b.append("#EXT-X-ENDLIST\n");
        return b.toString();
    }

    // ------------------------------------------------------------------ APK
    /** A small zip in APK layout (a manifest placeholder and a version note); enough for download and install hand-off. */
    public static byte[] apk(String versionName, long versionCode) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write(("<manifest package=\"com.drareza\" versionCode=\"" + versionCode + "\" versionName=\"" + versionName + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
                z.putNextEntry(new ZipEntry("META-INF/stand-in.txt"));
                z.write(("backend stand-in update package " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
