/*
 * Returns the MD5 digest of the string's UTF-8 bytes as hex. The result always has 32 lowercase
 * characters because each byte is padded to two digits.
 */
package com.jallenex.audiobranch.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（32 位小写十六进制）
 */
public class MD5 {

    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a digest that every Java platform must provide, so this wrap is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }
}
