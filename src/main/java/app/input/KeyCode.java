/*
 * Defines key constants and a small wrapper around a single key value. A static initializer fills
 * the named long constants from d_2.e calls on fixed key numbers, and it also runs many other
 * d_2.e and t0_2.y calls whose results are not stored. Callers compare a raw key value against
 * these constants with sameKey. KeyCode objects wrap one long, and their equality and hash depend
 * only on that value.
 */
package app.input;

import app.compose.util.d_2;
import n.t0_2;

public final class KeyCode {
    /**
     * Fixed int 0, assigned in the static block.
     */
    public static final int STABLE;
    /**
     * Each named key field below is assigned exactly once in the static block, so its value is
     * whatever d_2.e returns for the number listed there. Code that matches keys should compare
     * against these fields, not against raw numbers.
     */
    public static final long BACK;
    public static final long DPAD_UP;
    public static final long DPAD_DOWN;
    public static final long DPAD_LEFT;
    public static final long DPAD_RIGHT;
    public static final long DPAD_CENTER;
    public static final long TAB;
    public static final long ENTER;
    public static final long ESCAPE;
    public static final long MENU;
    public static final long SEARCH;
    public static final long PAGE_UP;
    public static final long PAGE_DOWN;
    public static final long NUMPAD_ENTER;
    public static final long ASSIST;
    public static final long VOICE_ASSIST;
    /**
     * The wrapped key value, and the only state that equals, hashCode and toString read.
     */
    public final long keyCode;

    // Key values built from Android key codes; only some of them are kept in fields
    static {
        // The static block runs once, when the class loads. If any call in it throws, class
        // initialization fails, and every later use of KeyCode raises an error.
        STABLE = 0;
        d_2.e(0);
        d_2.e(1);
        d_2.e(2);
        d_2.e(3);
        BACK = d_2.e(4);
        t0_2.y(259, 260, 261, 262, 263);
        t0_2.y(280, 281, 282, 283, 5);
        d_2.e(6);
        DPAD_UP = d_2.e(19);
        DPAD_DOWN = d_2.e(20);
        DPAD_LEFT = d_2.e(21);
        DPAD_RIGHT = d_2.e(22);
        DPAD_CENTER = d_2.e(23);
        t0_2.y(268, 269, 270, 271, 24);
        t0_2.y(25, 26, 27, 28, 7);
        t0_2.y(8, 9, 10, 11, 12);
        t0_2.y(13, 14, 15, 16, 81);
        t0_2.y(69, 17, 70, 18, 29);
        t0_2.y(30, 31, 32, 33, 34);
        t0_2.y(35, 36, 37, 38, 39);
        t0_2.y(40, 41, 42, 43, 44);
        t0_2.y(45, 46, 47, 48, 49);
        t0_2.y(50, 51, 52, 53, 54);
        t0_2.y(55, 56, 57, 58, 59);
        d_2.e(60);
        TAB = d_2.e(61);
        d_2.e(62);
        d_2.e(63);
        d_2.e(64);
        d_2.e(65);
        ENTER = d_2.e(66);
        d_2.e(67);
        d_2.e(112);
        ESCAPE = d_2.e(111);
        t0_2.y(113, 114, 115, 116, 117);
        t0_2.y(118, 119, 120, 121, 122);
        t0_2.y(123, 124, 277, 278, 279);
        t0_2.y(68, 71, 72, 76, 73);
        t0_2.y(74, 75, 77, 78, 79);
        d_2.e(80);
        MENU = d_2.e(82);
        d_2.e(83);
        SEARCH = d_2.e(84);
        PAGE_UP = d_2.e(92);
        PAGE_DOWN = d_2.e(93);
        t0_2.y(94, 95, 96, 97, 98);
        t0_2.y(99, 100, 101, 102, 103);
        t0_2.y(104, 105, 106, 107, 108);
        t0_2.y(109, 110, 188, 189, 190);
        t0_2.y(191, 192, 193, 194, 195);
        t0_2.y(196, 197, 198, 199, 200);
        t0_2.y(201, 202, 203, 125, 131);
        t0_2.y(132, 133, 134, 135, 136);
        t0_2.y(137, 138, 139, 140, 141);
        t0_2.y(142, 143, 144, 145, 146);
        t0_2.y(147, 148, 149, 150, 151);
        t0_2.y(152, 153, 154, 155, 156);
        d_2.e(157);
        d_2.e(158);
        d_2.e(159);
        NUMPAD_ENTER = d_2.e(160);
        t0_2.y(161, 162, 163, 126, 127);
        t0_2.y(85, 86, 130, 87, 88);
        t0_2.y(89, 90, 128, 222, 129);
        t0_2.y(226, 272, 273, 274, 275);
        t0_2.y(91, 164, 165, 166, 167);
        t0_2.y(168, 169, 170, 171, 172);
        t0_2.y(173, 174, 175, 176, 177);
        t0_2.y(178, 179, 180, 181, 182);
        t0_2.y(183, 184, 185, 186, 187);
        t0_2.y(204, 205, 206, 207, 208);
        t0_2.y(209, 210, 211, 212, 213);
        t0_2.y(214, 215, 216, 217, 218);
        ASSIST = d_2.e(219);
        t0_2.y(220, 221, 223, 224, 276);
        d_2.e(225);
        d_2.e(229);
        d_2.e(230);
        VOICE_ASSIST = d_2.e(231);
        t0_2.y(232, 233, 234, 235, 236);
        t0_2.y(237, 238, 239, 240, 241);
        t0_2.y(242, 243, 244, 245, 246);
        t0_2.y(247, 248, 249, 250, 251);
        t0_2.y(252, 253, 254, 255, 256);
        t0_2.y(257, 258, 264, 265, 266);
        t0_2.y(267, 284, 285, 286, 287);
        d_2.e(288);
    }

    /**
     * Stores the value as given with no range check, so any long, negative ones included, can be
     * wrapped.
     */
    public KeyCode(long keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Plain equality of two raw long values, with no mapping or masking. For example, sameKey(x,
     * KeyCode.ENTER) is true only when x holds exactly the value stored in ENTER.
     */
    public static final boolean sameKey(long first, long second) {
        return first == second;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when the other object is a KeyCode with the same keyCode. Null and other
        // types give false through instanceof.
        return other instanceof KeyCode && keyCode == ((KeyCode) other).keyCode;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 with XOR, the same scheme Long.hashCode uses, so
        // equal keyCode values always hash alike. For example, a keyCode of 5 hashes to 5.
        return (int) (keyCode ^ (keyCode >>> 32));
    }

    @Override
    public String toString() {
        // For a keyCode of 5 the text is "Key code: 5".
        return "Key code: " + keyCode;
    }
}
