/*
 * Contract for key-down and key-up handling, each returning whether the event was handled.
 */
package app.input;

import android.view.KeyEvent;

import app.update2.j_2;

public interface KeyHandler extends j_2 {

    boolean handleKeyDown(KeyEvent keyEvent);

    boolean handleKeyUp(KeyEvent keyEvent);
}
