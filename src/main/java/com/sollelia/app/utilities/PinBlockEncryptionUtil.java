package com.sollelia.app.utilities;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds an ISO 9564 format 0 PIN block and encrypts it with triple DES, as Tools.getPinBlock
 * stores the passcode.
 */
public class PinBlockEncryptionUtil {

    /**
     * @param key     the clear key; its UTF-8 bytes, repeated, fill the triple-DES key
     * @param pin     the digits of the PIN
     * @param account hex digits whose last twelve make the account field
     * @param keySize the key length in bits: 112 for two keys, 168 for three
     * @return the encrypted PIN block as upper-case hex
     */
    public static String encryptPinBlock(String key, String pin, String account, int keySize) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
        StringBuilder pinField = new StringBuilder(String.format(Locale.ENGLISH, "0%X%s", pin.length(), pin));
        while (pinField.length() < 16)
            pinField.append('F');
        String accountField = "0000" + account.substring(account.length() - 12);
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++)
            block[i] = (byte) (Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(accountField.substring(2 * i, 2 * i + 2), 16));

        byte[] clearKey = key.getBytes("UTF-8");
        byte[] desKey = new byte[24];
        int keyBytes = keySize >= 168 ? 24 : 16;
        for (int i = 0; i < 24; i++)
            desKey[i] = clearKey[(i % keyBytes) % clearKey.length];
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey, "DESede"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(block))
            hex.append(String.format(Locale.ENGLISH, "%02X", b));
        return hex.toString();
    }
}
