/**
 * Text of the string table. The table holds plain text, so an entry is used as it stands.
 */
final class TextUtil {
    static String decode(String s) {
        return s;
    }
}
