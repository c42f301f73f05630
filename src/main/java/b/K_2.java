/*
 * Extends w_2 with a single getter, getOnBackPressedDispatcher, returning a J_2.
 */
package b;

import androidx.lifecycle.w_2;

public interface K_2 extends w_2 {
    J_2 getOnBackPressedDispatcher();
}
