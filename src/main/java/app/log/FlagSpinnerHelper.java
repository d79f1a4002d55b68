/*
 * Declares an empty final class in app.log with no fields or methods.
 */
package app.log;

public final class FlagSpinnerHelper {
}
