/*
 * Nine static methods, overloaded on an optional trailing char, none of which reads its char
 * arguments. Each returns the very String reference it was given, null included.
 */
package app.keystore;

/** Holder of the project's hidden strings: decodes nothing and hands back its input. */
public final class StringDecoder {

    /**
     * Private, so the class is reached only through its static methods.
     */
    private StringDecoder() {
    }

    public static String decode(String text, char first, char second) {
        return text;
    }

    public static String decode(String text, char first, char second, char key) {
        return text;
    }

    public static String decodeExtended(String text, char first, char second, char key) {
        return text;
    }

    public static String decodeKeyed(String text, char first, char second, char key) {
        return text;
    }

    public static String decodeRange(String text, char first, char second) {
        return text;
    }

    public static String decodeSafely(String text, char first, char second, char key) {
        return text;
    }

    public static String decodeSimple(String text, char first, char second) {
        return text;
    }

    public static String decodeWithThreeKeys(String text, char first, char second, char key) {
        return text;
    }

    public static String decodeWithTwoKeys(String text, char first, char second) {
        return text;
    }
}
