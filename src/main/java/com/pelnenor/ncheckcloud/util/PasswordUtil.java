/*
 * Hashes files and strings with MD5 and builds random strings from fixed alphabets. Both
 * convertToHash overloads return the same 32-character lowercase hex form, so a string and a file
 * holding the same UTF-8 bytes hash alike, while convertToHashByteAscii returns the raw digest
 * bytes.
 */
package com.pelnenor.ncheckcloud.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public final class PasswordUtil {
    public static final String SALTNUMBERS = "1234567890";
    public static final String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    private static final String MD5 = "MD5";
    private static final String UTF_8 = "UTF-8";

    private PasswordUtil() {
        // This class is not to be instantiated
    }

    public static String convertToHash(final File file) throws IOException, NoSuchAlgorithmException {
        InputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int numRead;
        MessageDigest complete = MessageDigest.getInstance(PasswordUtil.MD5);
        // Reads in 1024-byte chunks until read returns -1, feeding the digest only the bytes
        // actually read.
        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        fis.close();
        byte[] b = complete.digest();
        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, keeping a
            // zero pad: byte 0x0A gives 266, then "10a", then "0a".
            sb.append(Integer.toString((aB & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static String convertToHash(final String inputPassword) {
        try {
            MessageDigest md = MessageDigest.getInstance(PasswordUtil.MD5);
            byte[] digest = md.digest(inputPassword.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                // Pads single-digit values so every byte takes two characters, e.g. 0x05 gives "5"
                // and becomes "05".
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable; a null inputPassword throws NullPointerException
        // before this point.
        return null;
    }

    public static byte[] convertToHashByteAscii(final String inputPassword) {
        try {
            MessageDigest md = MessageDigest.getInstance(PasswordUtil.MD5);
            byte[] digest = md.digest(inputPassword.getBytes(StandardCharsets.UTF_8));
            // ISO-8859-1 maps every byte value to one character and back, so the result holds the
            // same 16 bytes as the digest.
            return new String(digest, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getRandomAlphaNumericString(int number) {
        return getRandomString(number, SALTCHARS);
    }

    public static String getRandomNumericString(int number) {
        return getRandomString(number, SALTNUMBERS);
    }

    public static String getRandomString(int length, String characters) {
        StringBuilder sb = new StringBuilder();
        Random rnd = new SecureRandom();
        while (sb.length() < length) {
            // Scales a float from [0, 1) by the alphabet size and truncates it, e.g. 0.5 with the
            // 36 SALTCHARS gives index 18, 'S'; a length of zero or less returns "", and an empty
            // alphabet throws.
            int index = (int) (rnd.nextFloat() * characters.length());
            sb.append(characters.charAt(index));
        }
        return sb.toString();
    }
}
