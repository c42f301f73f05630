/*
 * Holds one shared X_2, built with 24 when the class first loads.
 */
package v1;

import androidx.lifecycle.X_2;

public abstract class C_2 implements x3.f_2 {
    public static final X_2 f = new X_2(24);
}
