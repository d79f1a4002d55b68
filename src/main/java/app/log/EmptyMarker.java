/*
 * Memberless final class; only its implicit constructor exists, and nothing may extend it.
 */
package app.log;

public final class EmptyMarker {
}
