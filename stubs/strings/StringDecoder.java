/*
 * Stand-in for the app's hidden-string table (not in the project): decodes nothing and returns
 * the id itself as text, stable and distinct for each id.
 */
package strings;

public class StringDecoder {
    public static String decode(long id) {
        return String.valueOf(id);
    }
}
