/*
 * Bundles several media callback interfaces into one object whose integer code, fixed at
 * construction, picks the static implementation each interface method forwards to. No code value
 * appears in more than one switch, so a code chosen for one interface sends every other switching
 * method to its default branch. The float curve, the message handler and the factory configuration
 * methods ignore the code entirely. The configuration and URI-aware extractor methods hand this
 * instance to static helpers and return their result.
 */
package androidx.media3.extractor.flac;

import android.net.Uri;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.audio.AudioOffloadSupport;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.c_2;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.PsExtractor;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.wav.WavExtractor;

import com.drareza.player.FfmpegAudioRenderersFactory;
import com.drareza.player.ProgressiveTsRenderersFactory;
import com.drareza.ui.screens.player.PlayerActivity;

import numeric.NumericFunction;

import java.util.Map;

import curves.Curve;

import org.chromium.net.UrlResponseInfo;
import org.chromium.net.apihelpers.RedirectHandler;
import org.chromium.net.apihelpers.RedirectHandlers;

/** Implements several callback interfaces; {@link #f} selects the behaviour of each call. */
public final class a_2 implements ExtractorsFactory, Id3Decoder.FramePredicate, DefaultAudioSink.AudioOffloadSupportProvider, DefaultAudioSink.AudioTrackBufferSizeProvider, PlayerMessage.Target, NumericFunction, Curve, RedirectHandler {

  /**
   * Selector read by every switch below; values no switch names still give a defined result
   * through the default branches.
   */
  public final int f;

  public a_2(int i) {
    f = i;
  }

  /**
   * Identity for every code: the input is returned unchanged.
   */
  @Override
  public float a(float f) {
    return f;
  }

  @Override
  public double b(double d) {
    // Codes 21 and 22 pick the two sRGB transfer directions; any other code returns the input
    // unchanged.
    switch (f) {
      case 21:
        {
          // sRGB encoding: linear value to gamma-encoded value.
          double magnitude;
          // The sign is split off so the curve acts on the magnitude and is restored by copySign,
          // which makes the mapping symmetric about zero.
          if (d < 0.0) {
            magnitude = -d;
          } else {
            magnitude = d;
          }
          double divisor;
          // Above the threshold the result is (m^(1/2.4) - 0.055/1.055) * 1.055, i.e. 1.055 *
          // m^(1/2.4) - 0.055; below it, dividing by 0.0774 multiplies by 12.92. Examples: 1.0
          // maps to 1.0, and 0.001 maps to 0.01292.
          if (magnitude >= 0.0031308049535603718) {
            magnitude = Math.pow(magnitude, 0.4166666666666667) - 0.05213270142180095;
            divisor = 0.9478672985781991;
          } else {
            divisor = 0.07739938080495357;
          }
          return Math.copySign(magnitude / divisor, d);
        }
      case 22:
        {
          // sRGB decoding: gamma-encoded value to linear value.
          double magnitude;
          if (d < 0.0) {
            magnitude = -d;
          } else {
            magnitude = d;
          }
          // This inverts the encoding: above 0.04045 it computes ((m + 0.055) / 1.055)^2.4, and
          // below it m / 12.92. For example, 0.01292 maps back to 0.001.
          return Math.copySign(magnitude >= 0.04045 ? Math.pow(0.9478672985781991 * magnitude + 0.05213270142180095, 2.4)
              : magnitude * 0.07739938080495357, d);
        }
      default:
        return d;
    }
  }

  @Override
  public Extractor[] createExtractors() {
    // Each listed code returns one container's extractor array. Unlisted codes, including 2, 3 and
    // any code meant for another interface, fall through to the WAV extractor.
    switch (f) {
      case 0:
        return FlacExtractor.a();
      case 1:
        return FlvExtractor.a();
      case 4:
        return MatroskaExtractor.b();
      case 5:
        return Mp3Extractor.b();
      case 7:
        return FragmentedMp4Extractor.b();
      case 8:
        return Mp4Extractor.e();
      case 9:
        return OggExtractor.a();
      case 10:
        return Ac3Extractor.a();
      case 11:
        return Ac4Extractor.a();
      case 12:
        return AdtsExtractor.a();
      case 13:
        return PsExtractor.a();
      case 14:
        return TsExtractor.a();
      default:
        return WavExtractor.a();
    }
  }

  @Override
  public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
    // Codes 2 and 3 use the two Id3Decoder frame tests; every other code uses the MP3 extractor's
    // test. The major version and the four frame-id values pass through unchanged.
    switch (f) {
      case 2:
        return Id3Decoder.a(majorVersion, id0, id1, id2, id3);
      case 3:
        return Id3Decoder.b(majorVersion, id0, id1, id2, id3);
      default:
        return Mp3Extractor.c(majorVersion, id0, id1, id2, id3);
    }
  }

  /**
   * The code plays no part here: this instance and the argument go to a static helper whose result
   * is returned.
   */
  @Override
  public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int i) {
    int f = this.f;
    return c_2.b(this, i);
  }

  @Override
  public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
    int f = this.f;
    return c_2.c(this, z);
  }

  @Override
  public AudioOffloadSupport getAudioOffloadSupport(Format format, AudioAttributes audioAttributes) {
    // Code 16 takes offload support from the FFmpeg renderers factory; any other code uses the
    // progressive-TS factory.
    switch (f) {
      case 16:
        return FfmpegAudioRenderersFactory.getOffloadSupport(format, audioAttributes);
      default:
        return ProgressiveTsRenderersFactory.getOffloadSupport(format, audioAttributes);
    }
  }

  @Override
  public int getBufferSizeInBytes(int minBufferSizeInBytes, int encoding, int outputMode, int pcmFrameSize, int sampleRate, int bitrate, double maxPlaybackSpeed) {
    // Code 17 selects the FFmpeg factory's buffer sizing and all other codes the progressive-TS
    // one. All seven sizing inputs pass through unchanged.
    switch (f) {
      case 17:
        return FfmpegAudioRenderersFactory.getBufferSize(minBufferSizeInBytes, encoding, outputMode, pcmFrameSize, sampleRate, bitrate, maxPlaybackSpeed);
      default:
        return ProgressiveTsRenderersFactory.getBufferSize(minBufferSizeInBytes, encoding, outputMode, pcmFrameSize, sampleRate, bitrate, maxPlaybackSpeed);
    }
  }

  @Override
  public void handleMessage(int i, Object obj) {
    PlayerActivity.maybeSimulateMtkDecoderStall2(i, obj);
  }

  @Override
  public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
    int f = this.f;
    return c_2.d(this, factory);
  }

  @Override
  public boolean shouldFollowRedirect(UrlResponseInfo urlResponseInfo, String str) {
    // Code 27 uses RedirectHandlers.b and any other code RedirectHandlers.a. The returned boolean
    // is the follow decision.
    switch (f) {
      case 27:
        return RedirectHandlers.b(urlResponseInfo, str);
      default:
        return RedirectHandlers.a(urlResponseInfo, str);
    }
  }

  /**
   * Like the configuration methods, this ignores the code and delegates with this instance, the
   * URI and the header map.
   */
  @Override
  public Extractor[] createExtractors(Uri uri, Map map) {
    int f = this.f;
    return c_2.a(this, uri, map);
  }
}
