/*
 * Chooses which value parameters get their names rendered.
 */
package app.render;

public enum ValueParameterMode {
  ALL,
  ONLY_NON_SYNTHESIZED,
  NONE
}
