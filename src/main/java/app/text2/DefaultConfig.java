/*
 * Builds one shared E at class load; its f comes from L() only when j_2.c() holds, else null.
 */
package app.text2;

import B.E;

import app.spannable.j_2;

public final class DefaultConfig {
    public static final E INSTANCE;

    static {
        E config = new E();
        config.f = j_2.c() ? config.L() : null;
        INSTANCE = config;
    }
}
