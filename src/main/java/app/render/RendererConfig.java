/*
 * Mutators for renderer options, covering modifiers, parameter names, name rendering, excluded
 * annotations, defaults and verbose or debug output.
 */
package app.render;

import java.util.Set;

public interface RendererConfig {
  void clearTypes();

  void disableDefaults();

  void reset();

  void setDebugMode();

  void setExcludedAnnotations(Set annotations);

  void setModifiers();

  void setNameRenderer(NameRenderer renderer);

  void setParameterNameMode(ValueParameterMode mode);

  void setTypeParameters();

  void setUnitReturnType();

  void setVerbose();
}
