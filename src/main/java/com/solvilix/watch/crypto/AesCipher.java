/*
 * Encrypts strings with AES in CBC mode with PKCS7 padding and returns Base64 text without line
 * breaks. The key is the UTF-8 bytes of the given string, so its byte length picks the AES key
 * size, which must be 16, 24 or 32 bytes. getIv reads the IV the cipher chose on its last init, so
 * it must be called after encrypt.
 */
package com.solvilix.watch.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private SecretKeySpec key;
    private Cipher cipher;

    private static byte[] iv;

    public AesCipher(final String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
        this.key = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
    }

    public String getIv() {
        iv = cipher.getIV();
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    public String encrypt(final String input) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.NO_WRAP);
    }
}
