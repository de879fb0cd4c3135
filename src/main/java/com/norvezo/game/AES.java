package com.norvezo.game;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 存档字符串的加密: 密钥取自 seed 的 MD5, 密文以 Base64 保存
 */
public class AES {
    public static String encrypt(String seed, String clear) throws Exception {
        byte[] encrypted = cipher(seed, Cipher.ENCRYPT_MODE).doFinal(clear.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String stored) throws Exception {
        byte[] decrypted = cipher(seed, Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher cipher(String seed, int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
