/*
 * Final class with no declared members, so it cannot be extended.
 */
package app.log;

public final class EmptyHelper {
}
