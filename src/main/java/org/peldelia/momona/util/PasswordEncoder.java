package org.peldelia.momona.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The digest that login and change-password send in place of the typed password: MD5 in lower
 * case hex, of the password followed by the salt when one is given.
 */
public class PasswordEncoder {
    public static String encode(String password, String salt) {
        try {
            String text = (salt == null) ? password : password + salt;
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
