/*
 * Lazily created singleton that computes lowercase hex MD5 digests. encrypt concatenates uid,
 * device hash and timestamp in that order and digests the joined string.
 */
package com.welverex.sns.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备签名: device_id = md5(uid + md5(设备号) + 时间戳)
 */
public class SignHelper {

    private static SignHelper instance;

    public static synchronized SignHelper getInstance() {
        if (instance == null) {
            instance = new SignHelper();
        }
        return instance;
    }

    public String digest(String text) {
        try {
            // String.valueOf makes a null text hash as the four characters "null". The Java
            // platform must provide MD5 and UTF-8, so the catch only wraps those checked
            // exceptions as unchecked.
            byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            // %032x on a positive BigInteger pads with leading zeros, so the result is always 32
            // hex characters even when the hash starts with zero bytes.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String uid, String deviceHash, String timestamp) {
        return digest(uid + deviceHash + timestamp);
    }
}
