/*
 * Routes a single predicate call to one of seven static metadata tests, chosen by the integer
 * given at construction. The argument is cast to the entry type that test expects before it is
 * tested.
 */
package androidx.media3.extractor;

import functions.Condition;

import androidx.media3.common.Metadata;
import androidx.media3.container.MdtaMetadataEntry;
import androidx.media3.extractor.metadata.id3.CommentFrame;
import androidx.media3.extractor.metadata.id3.InternalFrame;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;

/** Predicates over metadata entries, selected by {@link #f}. */
public final class d_2 implements Condition {

  public final int f;

  public d_2(int i) {
    f = i;
  }

  @Override
  public final boolean apply(Object o) {
    // Codes 0 and 1 test ID3 comment and internal frames, 2 tests text-information frames, and 3
    // to 5 test MP4 entries. Any other value, negatives included, falls through to the last MDTA
    // test. An argument of the wrong type throws ClassCastException at the cast.
    switch (f) {
      case 0:
        return GaplessInfoHolder.a((CommentFrame) o);
      case 1:
        return GaplessInfoHolder.b((InternalFrame) o);
      case 2:
        return Mp3Extractor.a((TextInformationFrame) o);
      case 3:
        return Mp4Extractor.b((Metadata.Entry) o);
      case 4:
        return Mp4Extractor.g((MdtaMetadataEntry) o);
      case 5:
        return Mp4Extractor.c((MdtaMetadataEntry) o);
      default:
        return Mp4Extractor.f((MdtaMetadataEntry) o);
    }
  }
}
