package app.reflect;

import java.lang.annotation.Annotation;

/**
 * Element value that wraps a nested annotation instance.
 */
public final class AnnotationElement extends ReflectedElement implements l4.a_2 {
	/**
	 * The nested annotation is stored as given; nothing here validates it.
	 */
	public final Annotation annotation;

	public AnnotationElement(u4.f_2 source, Annotation annotation) {
		super(source);
		this.annotation = annotation;
	}
}
