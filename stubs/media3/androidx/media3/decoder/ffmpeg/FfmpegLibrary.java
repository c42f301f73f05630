// Stand-in (not media3's code) for androidx.media3:media3-decoder-ffmpeg, served at no version: FfmpegLibrary.isAvailable() answers whether the native FFmpeg library loads (it is not shipped here, so false); audio then goes to media3's own decoders.
package androidx.media3.decoder.ffmpeg;

public final class FfmpegLibrary {
  private static Boolean available;

  private FfmpegLibrary() {}

  /** True only if the native library "ffmpegJNI" (the name the real extension loads) can be loaded. */
  public static synchronized boolean isAvailable() {
    if (available == null) {
      boolean loaded;
      try {
        System.loadLibrary("ffmpegJNI");
        loaded = true;
      } catch (UnsatisfiedLinkError | SecurityException e) {
        loaded = false;
      }
      available = loaded;
    }
    return available;
  }
}
