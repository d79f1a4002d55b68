/*
 * Final class with no declared fields or methods; nothing may subclass it.
 */
package app.log;

public final class Placeholder {
}
