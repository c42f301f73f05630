/*
 * Selects pretty output, debug output or no rendering.
 */
package app.render;

public enum RenderingMode {
  PRETTY,
  DEBUG,
  NONE
}
