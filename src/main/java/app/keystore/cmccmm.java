package app.keystore;

/** Holder of the project's hidden strings: decodes nothing and hands back its input. */
public final class cmccmm {

    private cmccmm() {
    }

    public static String b042604260426ЦЦ0426Ц(String text, char first, char second, char key) {
        return text;
    }

    public static String b0426Ц0426ЦЦ0426Ц(String text, char first, char second) {
        return text;
    }
}
