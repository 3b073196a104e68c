/*
 * Hashes text as UTF-8 with SHA-1 and returns the 20-byte digest as 40 uppercase hex characters,
 * or null if the digest or encoding is unavailable.
 */
package com.wellaza.sdk.ddvolley;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class InternalUtils {

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    private static String convertToHex(byte[] bytes) {
        char[] cs = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte into 0 to 255, e.g. byte -81 becomes 175, whose high
            // nibble 10 gives 'A' and low nibble 15 gives 'F'.
            int value = bytes[i] & 0xFF;
            cs[i * 2] = HEX_CHARS[value >>> 4];
            cs[i * 2 + 1] = HEX_CHARS[value & 0x0F];
        }
        return new String(cs);
    }

    public static String sha1Hash(String text) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            final byte[] bytes = text.getBytes("UTF-8");
            instance.update(bytes, 0, bytes.length);
            return convertToHex(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
