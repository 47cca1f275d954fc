package matrix.util;

import java.util.Base64;

/**
 * Base64 coding of bytes as text (one line, no line breaks).
 */
public class Mime64 {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
