package com.zalmeren.fClass.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * MD5 签名与随机串。
 * <p/>
 * Register and reset-password sign their requests with MD5(publicKey + name + secret), where
 * publicKey is the first 8 characters of {@link #getNonceStr()}.
 */
public class Md5Util {

    private static final String NONCE_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    // Callers take substring(0, 8), so the nonce must never be shorter than that.
    private static final int NONCE_LENGTH = 32;
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Md5Util() {
    }

    /**
     * 生成随机串：32 个字母或数字
     */
    public static String getNonceStr() {
        StringBuilder sb = new StringBuilder(NONCE_LENGTH);
        for (int i = 0; i < NONCE_LENGTH; i++) {
            sb.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits. A null text is hashed as "".
     */
    public static String toMD5(String text) {
        byte[] input = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0F];
        }
        return new String(hex);
    }
}
