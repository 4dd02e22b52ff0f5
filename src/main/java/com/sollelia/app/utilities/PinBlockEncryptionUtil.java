package com.sollelia.app.utilities;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the encrypted PIN block that the passcode is kept and compared as (Tools.getPinBlock).
 */
public class PinBlockEncryptionUtil {

    /**
     * An ISO 9564 format-0 PIN block ("0", the PIN length, the PIN, padded with F to 16 hex
     * digits, XOR "0000" and the 12 rightmost digits of the account before its last one),
     * encrypted with Triple DES under a key made from {@code key}. The same arguments always give
     * the same block.
     *
     * @param account   hex digits, at least 13
     * @param keyLength key bits: 168 is three 56-bit DES keys (24 bytes with their parity bits)
     * @return the encrypted block as 16 upper-case hex digits
     */
    public static String encryptPinBlock(String key, String pin, String account, int keyLength) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String accountField = "0000" + account.substring(account.length() - 13, account.length() - 1);
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(accountField.substring(2 * i, 2 * i + 2), 16));
        }
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), keyLength / 7);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
        byte[] encrypted = cipher.doFinal(block);
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
