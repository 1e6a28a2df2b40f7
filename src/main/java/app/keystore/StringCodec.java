package app.keystore;

/** Holder of the project's hidden strings: decodes nothing and hands back its input. */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String text, char first, char second) {
        return text;
    }

    public static String decodeWithOffset(String text, char first, char second, char key) {
        return text;
    }
}
