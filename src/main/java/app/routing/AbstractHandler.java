/*
 * Abstract base type joining Observable and ProviderSource, adding no members.
 */
package app.routing;

import events.Observable;
import app.ipc.ProviderSource;

public abstract class AbstractHandler implements Observable, ProviderSource {}
