/*
 * Encrypts raw bytes and decrypts Base64 text, building a new Cipher for every call, so no Cipher
 * is kept between calls.
 */
package com.eldenia.c2pBancoActivo.Security;

import org.apache.commons.codec.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and iv strings' bytes
 */
public class AES {

    /**
     * Returns raw cipher bytes, not Base64, while decode takes Base64. A caller must Base64-encode
     * this output before it can go back through decode.
     */
    public static byte[] encode(String key, String iv, byte[] data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] decode(String key, String iv, String base64) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decodeBase64(base64));
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        return cipher;
    }
}
