/*
 * Holds the two annotation names, kotlin.internal.NoInfer and kotlin.internal.Exact, collected
 * into one Set.
 */
package app.render;

import java.util.Set;

public abstract class TypeEnhancementAnnotations {
  public static final Set TYPE_ENHANCEMENT_ANNOTATIONS
          = t3.m_2.v0(new u4.c_2[]{new u4.c_2("kotlin.internal.NoInfer"), new u4.c_2("kotlin.internal.Exact")});
}
