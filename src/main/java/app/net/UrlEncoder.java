/*
 * Encodes a string byte by byte in UTF-8, keeping unreserved characters and the listed separators
 * and writing every other byte as %XX in upper case.
 */
package app.net;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes the path and value parts of camera URLs. Letters, digits, "-._~" and the
 * separators "/", ":" and "$" stay as they are, so whole paths and URLs can be passed.
 */
public class UrlEncoder {

    public static String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask turns the bytes of multi-byte characters into 128-255, so they never match
            // the kept set; e.g. "é" becomes %C3%A9 and a space becomes %20.
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~/:$".indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", b & 0xff));
            }
        }
        return out.toString();
    }
}
