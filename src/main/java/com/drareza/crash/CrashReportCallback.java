package com.drareza.crash;

import kotlin.jvm.functions.Function1;

/**
 * Hands a captured stack trace to one of CrashReportManager's handlers, chosen by kind.
 */
public final class CrashReportCallback implements Function1 {
	public final int kind;
	public final CrashReportManager manager;

	public CrashReportCallback(CrashReportManager manager, int kind) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public final Object invoke(Object a) {
		// Kind 0 goes to the ANR handler, any other kind to onStackTraceReported; input must be a
		// StackTraceElement array.
		switch (kind) {
			case 0:
				return CrashReportManager.onAnrDetected(this.manager, (StackTraceElement[]) a);
			default:
				return CrashReportManager.onStackTraceReported(this.manager, (StackTraceElement[]) a);
		}
	}
}
