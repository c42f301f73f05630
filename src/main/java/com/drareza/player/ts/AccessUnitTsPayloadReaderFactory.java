/*
 * TsPayloadReader factory that passes every stream type except 27 to
 * DefaultTsPayloadReaderFactory. Type 27 gets a PesReader around AccessUnitH264Reader, whose
 * SeiReader is given caption formats read from the stream's caption service descriptors. One flags
 * value both configures the default factory and controls these choices.
 */
package com.drareza.player.ts;

import android.util.SparseArray;

import androidx.media3.common.Format;
import androidx.media3.common.util.CodecSpecificDataUtil;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.ts.PesReader;
import androidx.media3.extractor.ts.SeiReader;
import androidx.media3.extractor.ts.TsPayloadReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccessUnitTsPayloadReaderFactory implements TsPayloadReader.Factory {
   private static final int DESCRIPTOR_TAG_CAPTION_SERVICE = 134;
   private final DefaultTsPayloadReaderFactory defaultFactory;
   private final int flags;

   public AccessUnitTsPayloadReaderFactory(int flags) {
      this.flags = flags;
      this.defaultFactory = new DefaultTsPayloadReaderFactory(flags);
   }

   // Reads the caption service descriptors of the stream into CEA-608/708 formats.
   private List<Format> getClosedCaptionFormats(TsPayloadReader.EsInfo info) {
      // With flag 32 set, no descriptors are read and no caption formats are declared.
      if (this.isSet(32)) {
         return Collections.emptyList();
      } else {
         ParsableByteArray data = new ParsableByteArray(info.descriptorBytes);
         List<Format> formats = Collections.emptyList();

         while (data.bytesLeft() > 0) {
            int descriptorTag = data.readUnsignedByte();
            int descriptorLength = data.readUnsignedByte();
            // Jumping to endPosition after each descriptor skips unread or unknown bytes, so the
            // loop stays aligned on tag and length pairs.
            int endPosition = data.getPosition() + descriptorLength;
            if (descriptorTag == 134) {
               List<Format> captionFormats = new ArrayList<>();
               // A later caption descriptor replaces the list from an earlier one, so only the
               // last one counts.
               formats = captionFormats;
               // Only the low five bits count; for example, a byte of 0xE2 gives 2 selectors.
               int selectorCount = data.readUnsignedByte() & 0x1f;

               for (int selector = 0; selector < selectorCount; ++selector) {
                  String language = data.readString(3);
                  int serviceTypeByte = data.readUnsignedByte();
                  boolean isDigital = (serviceTypeByte & 0x80) != 0;

                  String mimeType;
                  int accessibilityChannel;
                  if (isDigital) {
                     // Example: a service byte of 0xC3 has its top bit set, so it is CEA-708 on
                     // channel 3, taken from the low six bits.
                     accessibilityChannel = serviceTypeByte & 0x3f;
                     mimeType = "application/cea-708";
                  } else {
                     mimeType = "application/cea-608";
                     accessibilityChannel = 1;
                  }

                  byte serviceFlags = (byte) data.readUnsignedByte();
                  // Each selector uses six bytes: three for the language, then service type, flags
                  // and one skipped byte.
                  data.skipBytes(1);
                  List<byte[]> initializationData = null;
                  if (isDigital) {
                     // Bit 0x40 of the flags byte goes to the CEA-708 init-data builder, while
                     // CEA-608 formats carry no init data.
                     initializationData = CodecSpecificDataUtil.buildCea708InitializationData((serviceFlags & 0x40) != 0);
                  }

                  captionFormats.add((new Format.Builder()).setSampleMimeType(mimeType).setLanguage(language).setAccessibilityChannel(accessibilityChannel).setInitializationData(initializationData).build());
               }
            }
            data.setPosition(endPosition);
         }

         return formats;
      }
   }

   private boolean isSet(int flag) {
      return (flag & this.flags) != 0;
   }

   @Override
   public SparseArray<TsPayloadReader> createInitialPayloadReaders() {
      return this.defaultFactory.createInitialPayloadReaders();
   }

   @Override
   public TsPayloadReader createPayloadReader(int id, TsPayloadReader.EsInfo esInfo) {
      // With flag 4 set, type 27 gets null and so no reader. Flags 1 and 8 are passed to
      // AccessUnitH264Reader, with video/mp2t as the container MIME type.
      return id != 27 ? this.defaultFactory.createPayloadReader(id, esInfo) : (this.isSet(4) ? null : new PesReader(new AccessUnitH264Reader(new SeiReader(this.getClosedCaptionFormats(esInfo), "video/mp2t"), this.isSet(1), this.isSet(8), "video/mp2t")));
   }
}
