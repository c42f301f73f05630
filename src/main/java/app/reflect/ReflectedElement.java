package app.reflect;

import lombok.AllArgsConstructor;

/**
 * Base class for reflected element values.
 */
@AllArgsConstructor
public abstract class ReflectedElement implements l4.a_2 {
	/**
	 * Set once by the generated all-args constructor; subclasses pass it through super.
	 */
	public final u4.f_2 source;
}
