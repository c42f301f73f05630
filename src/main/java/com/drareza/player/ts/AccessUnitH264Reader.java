package com.drareza.player.ts;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ts.ElementaryStreamReader;
import androidx.media3.extractor.ts.H264Reader;
import androidx.media3.extractor.ts.SeiReader;
import androidx.media3.extractor.ts.TsPayloadReader;

/**
 * H.264 elementary stream reader for the progressive TS path: media3's {@link H264Reader} with
 * the access-unit options the factory passes (detectAccessUnits splits samples at access unit
 * delimiters, allowNonIdrKeyframes also treats I-slices as keyframes).
 */
@UnstableApi
public final class AccessUnitH264Reader implements ElementaryStreamReader {
   private final H264Reader reader;

   public AccessUnitH264Reader(SeiReader seiReader, boolean allowNonIdrKeyframes, boolean detectAccessUnits, String containerMimeType) {
      this.reader = new H264Reader(seiReader, allowNonIdrKeyframes, detectAccessUnits, containerMimeType);
   }

   @Override
   public void seek() {
      reader.seek();
   }

   @Override
   public void createTracks(ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator idGenerator) {
      reader.createTracks(extractorOutput, idGenerator);
   }

   @Override
   public void packetStarted(long pesTimeUs, int flags) {
      reader.packetStarted(pesTimeUs, flags);
   }

   @Override
   public void consume(ParsableByteArray data) throws ParserException {
      reader.consume(data);
   }

   @Override
   public void packetFinished(boolean isEndOfInput) {
      reader.packetFinished(isEndOfInput);
   }
}
