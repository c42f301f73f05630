/*
 * Two static hooks that accept an elementary stream reader and do nothing with it.
 */
package androidx.media3.extractor.ts;

public abstract class a_2 {

  public static void a(ElementaryStreamReader reader) {}

  public static void b(ElementaryStreamReader reader) {}
}
