/*
 * ExtractorsFactory that builds the standard media3 extractor set, then swaps each TsExtractor for
 * one fed by AccessUnitTsPayloadReaderFactory. The subtitle parser and text-track transcoding
 * setters store their values here and also pass them to the wrapped DefaultExtractorsFactory, so
 * the replacement extractors get the same settings. A setting only reaches extractors created
 * after the call.
 */
package com.drareza.player.ts;

import android.net.Uri;

import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.DefaultSubtitleParserFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import java.util.List;
import java.util.Map;

public final class AccessUnitTsExtractorsFactory implements ExtractorsFactory {
   private final DefaultExtractorsFactory defaultFactory;
   private SubtitleParser.Factory subtitleParserFactory;
   private final int tsFlags;
   private boolean textTrackTranscodingEnabled;

   public AccessUnitTsExtractorsFactory(int tsFlags) {
      this.tsFlags = tsFlags;
      this.defaultFactory = (new DefaultExtractorsFactory()).setTsExtractorFlags(tsFlags);
      this.subtitleParserFactory = new DefaultSubtitleParserFactory();
      // Transcoding starts enabled, so replacement extractors get extractor flags 0 until
      // experimentalSetTextTrackTranscodingEnabled(false) is called.
      this.textTrackTranscodingEnabled = true;
   }

   // Replaces every default TS extractor with one that uses the access-unit payload readers.
   private Extractor[] withAccessUnitTs(Extractor[] extractors) {
      // The array from the default factory is changed in place and returned, and non-TS extractors
      // keep their slot and order.
      int i = 0;

      for(int length = extractors.length; i < length; ++i) {
         Extractor extractor = extractors[i];
         if (extractor instanceof TsExtractor) {
            // Extractor flags are 1 when text transcoding is off and 0 when it is on. Here tsFlags
            // reach only the payload reader factory, and each replacement gets its own new
            // TimestampAdjuster starting at 0.
            extractors[i] = new TsExtractor(1, !this.textTrackTranscodingEnabled ? 1 : 0, this.subtitleParserFactory, new TimestampAdjuster(0L), new AccessUnitTsPayloadReaderFactory(this.tsFlags), 112800);
         }
      }

      return extractors;
   }

   @Override
   public Extractor[] createExtractors() {
      return this.withAccessUnitTs(this.defaultFactory.createExtractors());
   }

   @Override
   public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
      this.defaultFactory.experimentalSetCodecsToParseWithinGopSampleDependencies(codecFlags);
      return this;
   }

   @Override
   public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
      this.textTrackTranscodingEnabled = enabled;
      this.defaultFactory.experimentalSetTextTrackTranscodingEnabled(enabled);
      return this;
   }

   @Override
   public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory subtitleParserFactory) {
      this.subtitleParserFactory = subtitleParserFactory;
      this.defaultFactory.setSubtitleParserFactory(subtitleParserFactory);
      return this;
   }

   @Override
   public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
      return this.withAccessUnitTs(this.defaultFactory.createExtractors(uri, responseHeaders));
   }
}
