/*
 * Six static methods, overloaded on an optional trailing char. Each returns its text argument as
 * the same reference and never reads the chars. The private constructor keeps the class from being
 * instantiated.
 */
package app.keystore;

/** Holder of the project's hidden strings: decodes nothing and hands back its input. */
public final class TextCodec {

    private TextCodec() {
    }

    public static String decode(String text, char first, char second) {
        return text;
    }

    public static String decodeRange(String text, char first, char second) {
        return text;
    }

    public static String decodeRange(String text, char first, char second, char key) {
        return text;
    }

    public static String decodeRaw(String text, char first, char second) {
        return text;
    }

    public static String decodeSafely(String text, char first, char second) {
        return text;
    }

    public static String decodeSafely(String text, char first, char second, char key) {
        return text;
    }
}
