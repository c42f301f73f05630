/*
 * Empty abstract base whose only role is to bind subclasses to l4.c_2.
 */
package app.reflect;

public abstract class AbstractElementValue implements l4.c_2 {

}
