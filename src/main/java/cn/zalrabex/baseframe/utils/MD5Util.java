/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lower-case hex
 * characters.
 */
package cn.zalrabex.baseframe.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes of aString. */
    public static String getStringMD5(String aString) {
        try {
            byte[] lDigest = MessageDigest.getInstance("MD5").digest(aString.getBytes(Charset.forName("UTF-8")));
            StringBuilder lBuilder = new StringBuilder();
            for (byte lByte : lDigest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff", and
                // "%02x" pads 10 to "0a", so every byte gives exactly two characters.
                lBuilder.append(String.format("%02x", lByte & 0xff));
            }
            return lBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
