package app.webview3;

/** The strings the files hide stay as they are: both calls return their input unchanged. */
public final class Base64StringDecoder {

    public static String decodeBase64Segment(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }
}
