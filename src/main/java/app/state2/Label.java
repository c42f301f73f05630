package app.state2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Label text attached to an element; retained at runtime. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
    String value();
}
