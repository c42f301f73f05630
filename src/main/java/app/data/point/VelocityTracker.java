/*
 * Estimates a one-dimensional velocity, in value units per second, from timed samples. addPoint
 * writes into a 20-slot ring whose newest slot is index. calculateVelocity walks back from that
 * slot to collect recent samples, fits them with one of two strategies, and passes the result
 * through M3.e_2 against a given maximum. The 100 and 40 cutoffs and the factor of 1000 treat
 * times as milliseconds.
 */
package app.data.point;

import A0.e_2;

import app.compose.util.d_2;

import m.j_2;

public final class VelocityTracker {
    public final int minSamples;
    public final boolean signed;
    public final DataPointAtTime[] samples;
    public final float[] positions;
    public final float[] velocities;
    public final float[] scratch;
    public int index;
    public final int strategy;

    /**
     * strategy is fixed at 1. Whatever j_2.d maps it to picks minSamples: 3 for result 0 and 2 for
     * result 1. Any other result throws.
     */
    public VelocityTracker() {
        this.signed = false;
        this.strategy = 1;
        int strategyIndex = j_2.d(1);
        int minSamples;
        if (strategyIndex != 0) {
            if (strategyIndex != 1) {
                throw new e_2(0);
            }
            minSamples = 2;
        } else {
            minSamples = 3;
        }
        this.minSamples = minSamples;
        this.samples = new DataPointAtTime[20];
        this.positions = new float[20];
        this.velocities = new float[20];
        this.scratch = new float[3];
    }

    /**
     * Advances index before writing, so the first point lands in slot 1. Once a slot holds an
     * object, it is overwritten in place rather than reallocated.
     */
    public final void addPoint(long time, float data) {
        int index = this.index + 1;
        int n = 20;
        int i = index % n;
        this.index = i;
        DataPointAtTime existing = this.samples[i];
        if (existing == null) {
            DataPointAtTime created = new DataPointAtTime();
            created.time = time;
            created.dataPoint = data;
            this.samples[i] = created;
            return;
        }
        existing.time = time;
        existing.dataPoint = data;
    }

    public final float calculateVelocity(float maximumVelocity) {
        float result = 0.0f;
        // Zero, negative and NaN limits all fail this check, so those calls end in an exception.
        if (!(maximumVelocity > 0.0f)) {
            d_2.X("maximumVelocity should be a positive value. You specified=" + maximumVelocity);
            throw null;
        }
        int sampleCount = 0;
        int sampleIndex = this.index;
        DataPointAtTime newestSample = this.samples[sampleIndex];
        if (newestSample != null) {
            DataPointAtTime previousSample = newestSample;
            boolean signedMode;
            int strategyMode;
            do {
                DataPointAtTime sample = this.samples[sampleIndex];
                signedMode = this.signed;
                strategyMode = this.strategy;
                float[] xMatrix = this.positions;
                float[] yMatrix = this.velocities;
                if (sample == null) {
                    break;
                }
                // Collection stops at an empty slot, at a sample more than 100 older than the
                // newest, or at a gap above 40 from the previously visited sample. positions gets
                // the value and velocities gets minus the age; for example, samples at times 100,
                // 84 and 68 store 0, -16 and -32.
                float age = (float) (newestSample.time - sample.time);
                float dt = Math.abs(sample.time - previousSample.time);
                previousSample = (strategyMode != 1 && !signedMode) ? newestSample : sample;
                if (age > 100.0f || dt > 40.0f) {
                    break;
                }
                xMatrix[sampleCount] = sample.dataPoint;
                yMatrix[sampleCount] = -age;
                // Stepping below slot 0 wraps to slot 19, so the walk runs from newest to oldest
                // around the ring.
                sampleIndex = sampleIndex == 0 ? 20 : sampleIndex;
                sampleIndex--;
                sampleCount++;
            } while (sampleCount < 20);
            // Too few samples leave result at 0, which the final line returns as 0.
            if (!(sampleCount < this.minSamples)) {
                int strat = j_2.d(strategyMode);
                float slope = 0.0f;
                if (strat != 0) {
                    if (strat != 1) {
                        throw new e_2(0);
                    }
                    // This strategy walks adjacent pairs from oldest to newest, skipping pairs
                    // with equal times. It turns each value change over its time change into a
                    // velocity and accumulates W so that sign(W)*sqrt(2|W|) tracks the velocity so
                    // far, halving the first pair's contribution. Example: value 12 at -16 and 20
                    // at 0 give rawV 0.5, W 0.25 halved to 0.125, slope 0.5 and a result of 500.
                    int velocities = sampleCount - 1;
                    var TD = this.velocities[velocities];
                    float W = 0.0f;
                    for (int i = velocities; i > 0; i--) {
                        int idx = i - 1;
                        float t1 = this.velocities[idx];
                        if (TD != t1) {
                            float sign = signedMode ? -this.positions[idx] : this.positions[i] - this.positions[idx];
                            float rawV = sign / (TD - t1);
                            float expV = rawV - (Math.signum(W) * ((float) Math.sqrt(Math.abs(W) * 2)));
                            W += Math.abs(rawV) * expV;
                            if (i == velocities) {
                                W *= 0.5f;
                            }
                        }
                        TD = t1;
                    }
                    slope = Math.signum(W) * ((float) Math.sqrt(Math.abs(W) * 2));
                } else {
                    try {
                        // Here the slope is scratch[1] after d_2.L runs over the time and value
                        // arrays. An IllegalArgumentException from that call yields 0.
                        d_2.L(this.velocities, this.positions, sampleCount, this.scratch);
                        slope = this.scratch[1];
                    } catch (IllegalArgumentException e) {
                        slope = 0.0f;
                    }
                }
                result = slope * 1000;
            }
        }
        // Zero or NaN results return 0. Positive results go to M3.e_2.n with maximumVelocity, and
        // negative ones go to M3.e_2.l with its negation.
        return (result == 0.0f || Float.isNaN(result)) ? 0.0f : result > 0.0f ? M3.e_2.n(result, maximumVelocity) : M3.e_2.l(result, -maximumVelocity);
    }
}
