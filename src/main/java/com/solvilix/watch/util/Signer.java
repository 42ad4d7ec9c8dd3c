/*
 * Builds a colon-separated signature for a user id. The id is AES-encrypted under a key that is
 * the MD5 hex of a fixed name. The result joins "a", that name, the Base64 IV and the Bays4Handler
 * output for the ciphertext.
 */
package com.solvilix.watch.util;

import android.text.TextUtils;

import com.solvilix.bays4.Bays4Handler;
import com.solvilix.watch.crypto.AesCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Signer {

    public static String buildSignature(String userId) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The 32-character hex digest gives a 32-byte key, so AES-256 is used.
        String key = md5("com.example.words");
        AesCipher aesCipher = new AesCipher(key);
        String encryptString = aesCipher.encrypt(userId);
        // The IV exists only after encrypt has initialised the cipher, so getIv must stay after
        // the encrypt call.
        return String.format("a:%s:%s:%s", "com.example.words", aesCipher.getIv(), Bays4Handler.handle(encryptString));
    }

    public static String md5(String s) throws NoSuchAlgorithmException {
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException("md5 input is null");
        }

        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        digest.update(s.getBytes());
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 becomes "ff". A value
            // below 16 gives one digit and gets a leading zero, which makes 32 characters in
            // total.
            String temp = Integer.toHexString(0xff & b);
            if (temp.length() == 1) {
                sb.append('0');
            }
            sb.append(temp);
        }
        return sb.toString();
    }
}
