package app.reflect;

/**
 * Element value that wraps an Enum constant.
 */
public final class EnumElement extends ReflectedElement implements l4.a_2 {
	/**
	 * Holds the constant itself, not its name or ordinal.
	 */
	public final Enum<?> value;

	public EnumElement(u4.f_2 source, Enum<?> value) {
		super(source);
		this.value = value;
	}
}
