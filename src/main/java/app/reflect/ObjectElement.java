package app.reflect;

/**
 * Element value that wraps a generic object instance.
 */
public final class ObjectElement extends ReflectedElement implements l4.a_2 {
	/**
	 * Any value is accepted; nothing here checks its type or rejects null.
	 */
	public final Object value;

	public ObjectElement(u4.f_2 source, Object value) {
		super(source);
		this.value = value;
	}
}
