/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * if the platform offers no MD5.
 */
package com.zennedex.therappylib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Md5 {
    public static String digestHex(String in) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so for non-ASCII input the hash
            // depends on that charset.
            byte[] messageDigest = md.digest(in.getBytes());

            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so %02x gives exactly two
                // digits: byte -1 becomes ff, not ffffffff. Locale.ENGLISH keeps the digits ASCII.
                hexString.append(String.format(Locale.ENGLISH, "%02x", 0xFF & b));
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }
}
