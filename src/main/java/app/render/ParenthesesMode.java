package app.render;

public enum ParenthesesMode {
  /**
   * Mask 3 has bit 0 set, so the first flag becomes false; UNLESS_EMPTY's mask 2 keeps its true.
   */
  NO_ARGUMENTS(3, false),
  UNLESS_EMPTY(2, true),
  /**
   * Uses the two-flag constructor, so both flags are true.
   */
  ALWAYS_PARENTHESIZED(true, true);

  public final boolean parenthesizeAlways;
  public final boolean parenthesizeNonEmpty;

  // Bit 0 of the mask makes the first flag fall back to false; the second flag is always false here.
  ParenthesesMode(int defaultsMask, boolean parenthesizeAlways) {
    this((defaultsMask & 1) != 0 ? false : parenthesizeAlways, false);
  }

  ParenthesesMode(boolean parenthesizeAlways, boolean parenthesizeNonEmpty) {
    this.parenthesizeAlways = parenthesizeAlways;
    this.parenthesizeNonEmpty = parenthesizeNonEmpty;
  }
}
