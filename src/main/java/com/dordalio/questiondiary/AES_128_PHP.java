/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text.
 */
package com.dordalio.questiondiary;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES_128_PHP {
    /**
     * Encrypt data using AES 128 CBC
     */
    public static String openssl_encrypt(String plainText, String keyd, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(keyd.getBytes(), "AES");
        // Only the first block-size bytes of the IV string are used, 16 for AES; a shorter IV
        // throws.
        AlgorithmParameterSpec spec = new IvParameterSpec(iv.getBytes(), 0, cipher.getBlockSize());
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] encrypted = cipher.doFinal(plainText.getBytes());

        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
