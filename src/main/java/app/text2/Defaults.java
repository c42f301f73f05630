package app.text2;

import Y4.L_2;

import d5.n_2;

public abstract class Defaults {
    /**
     * Assigned once in the static block, after the dispatcher holder is read.
     */
    public static final Z4.d_2 defaultPaint;

    static {
        // Reading the field makes sure its holder class is initialized first.
        f5.d_2 dispatchers = L_2.a;
        defaultPaint = n_2.a;
    }
}
