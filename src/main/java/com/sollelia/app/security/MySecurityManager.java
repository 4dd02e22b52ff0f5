package com.sollelia.app.security;

import android.content.Context;
import android.util.Base64;

import com.sollelia.app.R;
import com.sollelia.app.data.Statics;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes requests for the server and decodes its replies.
 * <p>
 * Each request gets a new 16-byte AES key. The request body is
 * {@code Base64(RSA(key)) + ":" + Base64(AES(json))}: the key wrapped with the server's RSA
 * public key (the string resource server_public_key, X.509, Base64), the JSON encrypted with that
 * key under AES/CBC/PKCS5Padding and a zero IV. The server answers with Base64(AES(reply)) under
 * the same key and the zero IV that CloudAgent passes to decrypt.
 */
public class MySecurityManager {

    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final byte[] ZERO_IV = new byte[16];
    private static final AESEncryption aesEncryption = new AESEncryption();

    /**
     * A new AES-128 key for one request (the seed Statics makes from random bytes and the time).
     */
    public static byte[] getNewGeneratedSymmetricKey() {
        return Statics.getAESKeySeed();
    }

    public static String getEncodedRequest(Context context, String json, byte[] key) throws Exception {
        byte[] publicKeyBytes = Base64.decode(context.getString(R.string.server_public_key), Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        Cipher rsa = Cipher.getInstance(RSA_TRANSFORMATION);
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        String wrappedKey = Base64.encodeToString(rsa.doFinal(key), Base64.NO_WRAP);
        return wrappedKey + ":" + aesEncryption.encrypt(key, json, ZERO_IV);
    }

    public static AESEncryption getAESEncryption() {
        return aesEncryption;
    }

    /**
     * AES/CBC/PKCS5Padding over UTF-8 text, the cipher text carried as Base64.
     */
    public static class AESEncryption {

        public String encrypt(byte[] key, String text, byte[] iv) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }

        /**
         * @param body Base64 cipher text; surrounding white space (the line breaks the reader adds)
         *             is ignored.
         */
        public String decrypt(byte[] key, String body, byte[] iv) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.decode(body.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
        }
    }
}
