/*
 * Picks how override and open modifiers are shown when rendering.
 */
package app.render;

public enum OverrideRenderMode {
  RENDER_OVERRIDE,
  RENDER_OPEN,
  RENDER_OPEN_OVERRIDE
}
