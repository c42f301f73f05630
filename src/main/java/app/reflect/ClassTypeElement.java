package app.reflect;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Type element backed by a plain Class; it carries no annotations.
 */
public final class ClassTypeElement extends TypeElement implements l4.d_2 {
	public final Class type;

	public ClassTypeElement(Class type) {
		this.type = type;
	}

	@Override
	public final Type getType() {
		return type;
	}

	@Override
	public final Collection getAnnotations() {
		// Returns a shared static collection; nothing is read from the wrapped class.
		return t3.v_2.f;
	}
}
