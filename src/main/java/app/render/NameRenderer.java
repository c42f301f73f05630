/*
 * Turns a W3.g_2 type into its text form under the given RenderOptions.
 */
package app.render;

public interface NameRenderer {
  String render(W3.g_2 type, RenderOptions options);
}
