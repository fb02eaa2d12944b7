/*
 * Stand-in for the code's hidden-string table. It decodes nothing: every id comes back as a
 * placeholder naming it ("#816"), never as plain text, so paths that need a hidden string go only
 * as far as the placeholder lets them.
 */
package strings;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(int id) {
        return "#" + id;
    }
}
