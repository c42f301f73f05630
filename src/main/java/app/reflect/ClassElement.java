package app.reflect;

/**
 * Element value that wraps a Class reference.
 */
public final class ClassElement extends ReflectedElement implements l4.a_2 {
	/**
	 * Stored as given; nothing here rejects a null reference.
	 */
	public final Class<?> type;

	public ClassElement(u4.f_2 source, Class<?> type) {
		super(source);
		this.type = type;
	}
}
