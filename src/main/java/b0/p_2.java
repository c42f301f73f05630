package b0;

/**
 * Marker over v0.j_2 with no members of its own; b0.q implements it, and o_2 types its list slots
 * as p_2.
 */
public interface p_2 extends v0.j_2 {
}
