/*
 * Empty abstract base class with no members or behaviour.
 */
package com.drareza.crash;

public abstract class CrashReportBase {
}
