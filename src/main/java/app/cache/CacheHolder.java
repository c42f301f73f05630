/*
 * Creates one j.q when the holder is built and keeps it in a final field.
 */
package app.cache;

import j.q;

public final class CacheHolder {
   public final q cache = new q();
}
