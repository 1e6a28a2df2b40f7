package app.keystore;

/** Holder of the project's hidden strings: decodes nothing and hands back its input. */
public final class StringCipher {

    private StringCipher() {
    }

    public static String decode(String text, char first, char second) {
        return text;
    }

    public static String decodeKeyed(String text, char first, char second, char key) {
        return text;
    }

    public static String decryptShort(String text, char first, char second) {
        return text;
    }
}
