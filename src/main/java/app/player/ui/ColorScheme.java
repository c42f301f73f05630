/*
 * Holds nine long color constants, each built once when the class loads by passing a fixed long
 * literal to d0.M_2.d.
 */
package app.player.ui;

/**
 * Abstract with only static fields, so it cannot be instantiated directly; ProfileLambda reads
 * sectionColorH and sectionColorI for its lock label.
 */
public abstract class ColorScheme {
    public static final long sectionColorA = d0.M_2.d(4279243284L);
    public static final long sectionColorB = d0.M_2.d(4279901473L);
    public static final long sectionColorC = d0.M_2.d(4280954678L);
    public static final long sectionColorD = d0.M_2.d(4280296749L);
    public static final long sectionColorE = d0.M_2.d(4280559662L);
    public static final long sectionColorF = d0.M_2.d(4280640491L);
    public static final long sectionColorG = d0.M_2.d(4281908728L);
    public static final long sectionColorH = d0.M_2.d(4281652121L);
    public static final long sectionColorI = d0.M_2.d(4284773515L);
}
