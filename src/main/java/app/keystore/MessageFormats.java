package app.keystore;

public class MessageFormats {

    private MessageFormats() {}

    public static String formatTriple(String p1, String p2, String p3) {
        return String.format(StringCodec.decode("", 't', '\u0005'), p1, p2, p3);
    }

    public static String formatTripleVariant(String p1, String p2, String p3) {
        return String.format(StringCodec.decodeWithOffset("", '\u00dd', '~', '\u0003'), p1, p2, p3);
    }

    public static String formatQuadOptional(String p1, String p2, String p3, String p4) {
        return String.format(StringCodec.decodeWithOffset("", '\r', '\u0017', '\0'),
            p1, p2, p3 != null ? (StringCodec.decodeWithOffset("", '\u0094', '\u00d4', '\0') + p3) : "", p4);
    }

    public static String formatPair(String p1, String p2) {
        return String.format(StringCodec.decode("", '?', '\u0004'), p1, p2);
    }

    public static String formatQuadOptionalVariant(String p1, String p2, String p3, String p4) {
        return String.format(StringCodec.decode("", '\u00e9', '\0'),
            p1, p2, p3 != null ? (StringCodec.decode("", '+', '\u0002') + p3) : "", p4);
    }

    public static String formatTripleAlt(String p1, String p2, String p3) {
        return String.format(StringCodec.decodeWithOffset("", 'F', '\u0099', '\u0001'), p1, p2, p3);
    }

    public static String formatPairAlt(String p1, String p2) {
        return String.format(StringCodec.decodeWithOffset("", ')', '\u0016', '\0'), p1, p2);
    }
}
