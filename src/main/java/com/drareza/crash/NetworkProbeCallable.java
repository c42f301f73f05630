/*
 * Adapts one of three NetworkProber helpers to Callable, with the input fixed at construction.
 */
package com.drareza.crash;

import java.util.concurrent.Callable;

/**
 * Runs one of NetworkProber's probes, chosen by kind, on the given input.
 */
public final class NetworkProbeCallable implements Callable {
	public final int kind;
	public final Object input;

	public NetworkProbeCallable(Object input, int kind) {
		this.kind = kind;
		this.input = input;
	}

	@Override
	public final Object call() throws InterruptedException {
		// Kinds 0 and 1 cast the input to String, and every other kind treats it as a Process, so
		// an input of the wrong type throws ClassCastException.
		switch (kind) {
			case 0:
				return NetworkProber.resolveStreamHost((String) this.input);
			case 1:
				return NetworkProber.probeHost((String) this.input);
			default:
				return NetworkProber.awaitProcess((Process) this.input);
		}
	}
}
