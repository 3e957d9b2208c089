/*
 * Hashes UTF-8 text with MD5 and renders the digest as hex; md5Half keeps a 16-character slice of
 * that hex.
 */
package com.velmenex.locusmap.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class Md5Utils {

    /**
     * 小写的32位十六进制MD5
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
                // byte to exactly two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 32位MD5的中间16位，登录时作为密码发送
     */
    public static String md5Half(String text) {
        return md5(text).substring(8, 24);
    }
}
