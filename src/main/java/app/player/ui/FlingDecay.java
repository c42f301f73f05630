/*
 * Implements e_2 with two fixed coefficients: a returns frictionValue minus the weighted
 * difference of the velocities, and b returns d_2.b.
 */
package app.player.ui;

import m.m_2;
import p.d_2;
import p.e_2;

public final class FlingDecay implements e_2 {
    public final float value;
    public final float in;


    public FlingDecay(float value, float in) {
        this.value = value;
        this.in = in;
    }

    @Override
    public final float a(float frictionValue, float velocity, float targetVelocity) {
        float delta = (this.value * targetVelocity) - (this.in * velocity);
        // When velocity ≤ targetVelocity, delta is capped at their gap. For example, value=2,
        // in=1, velocity=1 and target=3 give delta 5, which is capped to 2.
        if (velocity <= targetVelocity && targetVelocity - delta < velocity) {
            delta = targetVelocity - velocity;
        }
        return frictionValue - delta;
    }

    @Override
    public final m_2 b() {
        return d_2.b;
    }
}
