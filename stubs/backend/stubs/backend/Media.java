// Backend stand-in: generates the served media (solid PNG images, a WAV tone, MPEG-TS with MPEG audio and H.264 video or video alone, HLS playlists with audio and WebVTT renditions, a small APK).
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

    // ------------------------------------------------------------------ H.264 video beside the audio
    /** Video: H.264 Constrained Baseline, 640x360 at 25 fps (3600 ticks of 90 kHz a frame); a segment of audio holds 48 frames. */
    public static final int VIDEO_WIDTH = 640, VIDEO_HEIGHT = 360, VIDEO_FRAME_TICKS = 3600;
    public static final int VIDEO_FRAMES_PER_SEGMENT = FRAMES_PER_SEGMENT * FRAME_TICKS / VIDEO_FRAME_TICKS; // 48
    private static final int VIDEO_PID = 0x100;
    private static final int MBS_WIDE = (VIDEO_WIDTH + 15) / 16, MBS_HIGH = (VIDEO_HEIGHT + 15) / 16;

    /** PMT of the audio+video program: PCR on the video PID, H.264 (0x1B) and MPEG audio (0x03). */
    private static byte[] avPmtBody() {
        return new byte[]{0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
            (byte) (0xE0 | (VIDEO_PID >> 8)), (byte) VIDEO_PID, (byte) 0xF0, 0x00,
            0x1B, (byte) (0xE0 | (VIDEO_PID >> 8)), (byte) VIDEO_PID, (byte) 0xF0, 0x00,
            0x03, (byte) (0xE0 | (AUDIO_PID >> 8)), (byte) AUDIO_PID, (byte) 0xF0, 0x00};
    }

    /** PMT of the video-only program: H.264 (0x1B) alone, PCR on its PID. */
    private static byte[] videoPmtBody() {
        return new byte[]{0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
            (byte) (0xE0 | (VIDEO_PID >> 8)), (byte) VIDEO_PID, (byte) 0xF0, 0x00,
            0x1B, (byte) (0xE0 | (VIDEO_PID >> 8)), (byte) VIDEO_PID, (byte) 0xF0, 0x00};
    }

    /**
     * One HLS segment (index seg) of the audio+video stream: video frames and audio frames of the same 1.92 s, in
     * timestamp order, the first video frame an IDR picture (with SPS and PPS) and the others P pictures that repeat it
     * (every macroblock skipped). PTS of both start at 90000 + seg * 172800, as the audio-only segments.
     */
    public static byte[] avTs(long seg) {
        return avTs(seg, true);
    }

    /** One segment of the video-only stream (a live channel with no audio track): the video of avTs(seg) alone. */
    public static byte[] videoTs(long seg) {
        return avTs(seg, false);
    }

    private static byte[] avTs(long seg, boolean withAudio) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(64 * 1024);
        int[] cc = new int[0x2000];
        packet(o, cc, 0, true, false, -1, psi(0x00, patBody()));
        packet(o, cc, PMT_PID, true, false, -1, psi(0x02, withAudio ? avPmtBody() : videoPmtBody()));
        byte[] audio = mp2Frame();
        long firstAudio = seg * FRAMES_PER_SEGMENT, firstVideo = seg * VIDEO_FRAMES_PER_SEGMENT;
        int a = withAudio ? 0 : FRAMES_PER_SEGMENT, v = 0;
        while (a < FRAMES_PER_SEGMENT || v < VIDEO_FRAMES_PER_SEGMENT) {
            long apts = 90000L + (firstAudio + a) * FRAME_TICKS, vpts = 90000L + (firstVideo + v) * VIDEO_FRAME_TICKS;
            if (v < VIDEO_FRAMES_PER_SEGMENT && (a >= FRAMES_PER_SEGMENT || vpts <= apts)) {
                long pts = vpts & 0x1FFFFFFFFL;
                byte[] au = h264AccessUnit(v == 0, (int) ((firstVideo + v) % VIDEO_FRAMES_PER_SEGMENT));
                packet(o, cc, VIDEO_PID, true, v == 0, pts - 9000, pes(0xE0, pts, au));
                v++;
            } else {
                long pts = apts & 0x1FFFFFFFFL;
                packet(o, cc, AUDIO_PID, true, false, -1, pes(0xC0, pts, audio));
                a++;
            }
        }
        return o.toByteArray();
    }

    /** A PES packet with a PTS. */
    private static byte[] pes(int streamId, long pts, byte[] data) {
        ByteArrayOutputStream pes = new ByteArrayOutputStream(data.length + 14);
        pes.write(0); pes.write(0); pes.write(1); pes.write(streamId);
        int len = 3 + 5 + data.length;
        if (len > 0xFFFF) len = 0; // unbounded (video only)
        pes.write(len >> 8); pes.write(len);
        pes.write(0x80); pes.write(0x80); pes.write(5);
        pes.write((int) (0x21 | ((pts >> 29) & 0x0E)));
        pes.write((int) (pts >> 22)); pes.write((int) (((pts >> 14) & 0xFE) | 1));
        pes.write((int) (pts >> 7)); pes.write((int) (((pts << 1) & 0xFE) | 1));
        pes.write(data, 0, data.length);
        return pes.toByteArray();
    }

    /**
     * One access unit in Annex B form: an access unit delimiter, then for an IDR picture SPS + PPS + an I slice whose
     * macroblocks are I_16x16 with DC prediction and no residual (a mid-grey picture), else a P slice that skips every
     * macroblock. frameNum counts the pictures since the IDR (the SPS's frame_num has 4 bits).
     */
    static byte[] h264AccessUnit(boolean idr, int frameNum) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(idr ? 1200 : 32);
        nal(o, 0x09, new byte[]{(byte) (idr ? 0x10 : 0x30)});
        if (idr) {
            nal(o, 0x67, sps());
            nal(o, 0x68, pps());
        }
        Bits b = new Bits();
        b.ue(0);                        // first_mb_in_slice
        b.ue(idr ? 7 : 5);              // slice_type: I or P, all slices of the picture alike
        b.ue(0);                        // pic_parameter_set_id
        b.u(4, frameNum & 15);          // frame_num (log2_max_frame_num = 4)
        if (idr) b.ue(0);               // idr_pic_id
        // pic_order_cnt_type 2: nothing for the picture order
        if (!idr) {
            b.u(1, 0);                  // num_ref_idx_active_override_flag
            b.u(1, 0);                  // ref_pic_list_modification_flag_l0
        }
        if (idr) { b.u(1, 0); b.u(1, 0); } // no_output_of_prior_pics_flag, long_term_reference_flag
        else b.u(1, 0);                 // adaptive_ref_pic_marking_mode_flag
        b.se(0);                        // slice_qp_delta
        int mbs = MBS_WIDE * MBS_HIGH;
        if (idr) {
            for (int k = 0; k < mbs; k++) {
                b.ue(3);                // mb_type I_16x16_2_0_0: DC prediction, no coded luma/chroma blocks
                b.ue(0);                // intra_chroma_pred_mode: DC
                b.se(0);                // mb_qp_delta
                b.u(1, 1);              // Intra16x16 DC levels: coeff_token TotalCoeff 0 (nC 0..1)
            }
        } else {
            b.ue(mbs);                  // mb_skip_run: the whole picture
        }
        b.trailing();
        nal(o, idr ? 0x65 : 0x41, b.bytes());
        return o.toByteArray();
    }

    /** SPS: profile 66 (constrained), level 3.0, 4-bit frame_num, POC type 2, one reference, 40x23 MBs cropped to 360 lines, 25 fps timing. */
    private static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66); b.u(8, 0xC0); b.u(8, 30);
        b.ue(0);                        // seq_parameter_set_id
        b.ue(0);                        // log2_max_frame_num_minus4
        b.ue(2);                        // pic_order_cnt_type
        b.ue(1);                        // max_num_ref_frames
        b.u(1, 0);                      // gaps_in_frame_num_value_allowed_flag
        b.ue(MBS_WIDE - 1);
        b.ue(MBS_HIGH - 1);
        b.u(1, 1);                      // frame_mbs_only_flag
        b.u(1, 1);                      // direct_8x8_inference_flag
        int cropBottom = (MBS_HIGH * 16 - VIDEO_HEIGHT) / 2, cropRight = (MBS_WIDE * 16 - VIDEO_WIDTH) / 2;
        boolean crop = cropBottom > 0 || cropRight > 0;
        b.u(1, crop ? 1 : 0);
        if (crop) { b.ue(0); b.ue(cropRight); b.ue(0); b.ue(cropBottom); }
        b.u(1, 1);                      // vui_parameters_present_flag
        b.u(1, 0); b.u(1, 0); b.u(1, 0); b.u(1, 0); // aspect ratio, overscan, video signal type, chroma location
        b.u(1, 1);                      // timing_info_present_flag
        b.u(32, 1); b.u(32, 50); b.u(1, 1); // 1 / 50 s ticks, two a frame: 25 fps, fixed
        b.u(1, 0); b.u(1, 0);           // no HRD parameters
        b.u(1, 0);                      // pic_struct_present_flag
        b.u(1, 0);                      // bitstream_restriction_flag
        b.trailing();
        return b.bytes();
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0); b.ue(0);               // pic_parameter_set_id, seq_parameter_set_id
        b.u(1, 0); b.u(1, 0);           // CAVLC, no bottom_field_pic_order_in_frame_present
        b.ue(0);                        // num_slice_groups_minus1
        b.ue(0); b.ue(0);               // num_ref_idx_l0/l1_default_active_minus1
        b.u(1, 0); b.u(2, 0);           // weighted prediction off
        b.se(0); b.se(0); b.se(0);      // pic_init_qp/qs_minus26, chroma_qp_index_offset
        b.u(1, 0); b.u(1, 0); b.u(1, 0); // deblocking control, constrained intra, redundant_pic_cnt
        b.trailing();
        return b.bytes();
    }

    /** Writes a NAL unit with a 4-byte start code, its header byte and the payload with emulation prevention. */
    private static void nal(ByteArrayOutputStream o, int header, byte[] rbsp) {
        o.write(0); o.write(0); o.write(0); o.write(1); o.write(header);
        int zeros = 0;
        for (byte x : rbsp) {
            int v = x & 0xFF;
            if (zeros >= 2 && v <= 3) { o.write(3); zeros = 0; }
            o.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
    }

    /** An RBSP bit writer (u(n), ue(v), se(v), trailing bits). */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void u(int bits, long value) {
            for (int k = bits - 1; k >= 0; k--) {
                cur = (cur << 1) | (int) ((value >> k) & 1);
                if (++n == 8) { out.write(cur); cur = 0; n = 0; }
            }
        }

        void ue(long value) {
            long x = value + 1;
            int len = 64 - Long.numberOfLeadingZeros(x);
            u(len - 1, 0);
            u(len, x);
        }

        void se(long value) { ue(value <= 0 ? -2 * value : 2 * value - 1); }

        void trailing() {
            u(1, 1);
            while (n != 0) u(1, 0);
        }

        byte[] bytes() { return out.toByteArray(); }
    }

    // ------------------------------------------------------------------ WebVTT
    /** The WebVTT segment seg of a subtitle rendition: one cue "Subtitle line seg+1" inside the segment's 1.92 s, on the TS clock. */
    public static String vttSegment(long seg, String text) {
        long startMs = Math.round(seg * SEGMENT_SECONDS * 1000) + 100, endMs = Math.round((seg + 1) * SEGMENT_SECONDS * 1000) - 100;
        return "WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:90000,LOCAL:00:00:00.000\n\n"
            + vttTime(startMs) + " --> " + vttTime(endMs) + "\n" + text + " " + (seg + 1) + "\n";
    }

    private static String vttTime(long ms) {
        return String.format(java.util.Locale.ROOT, "%02d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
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

    /** A media playlist like hlsPlaylist whose segments are named segmentPrefix + index + extension. */
    public static String hlsPlaylist(long firstSeq, int count, boolean live, String segmentPrefix, String extension) {
        return hlsPlaylist(firstSeq, count, live, segmentPrefix).replace(".ts\n", extension + "\n");
    }

    /**
     * A master playlist of one 640x360 25 fps variant (H.264 video and its muxed English audio) with a second audio
     * rendition (German, audio only) and an English WebVTT subtitle rendition; URIs are relative to the master.
     */
    public static String hlsMaster() {
        return "#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-INDEPENDENT-SEGMENTS\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,AUTOSELECT=YES\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Deutsch\",LANGUAGE=\"de\",DEFAULT=NO,AUTOSELECT=YES,URI=\"audio_de.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=NO,AUTOSELECT=YES,URI=\"subs_en.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=300000,RESOLUTION=" + VIDEO_WIDTH + "x" + VIDEO_HEIGHT
            + ",FRAME-RATE=25.000,CODECS=\"avc1.42c01e,mp4a.6B\",AUDIO=\"aud\",SUBTITLES=\"subs\"\n"
            + "video.m3u8\n";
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
