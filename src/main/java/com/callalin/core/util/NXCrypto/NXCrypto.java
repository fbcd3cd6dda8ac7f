package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the game server's messages (Bolt bodies, the npparams header and the answers).
 * The key is derived from a number, the user's npsn, that both sides know.
 */
public class NXCrypto {

    private static final int IV_LENGTH = 16;

    public byte[] encrypt(byte[] data, NXToyCryptoType type, long key) {
        if (type == NXToyCryptoType.NONE) {
            return data;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per message, so equal data never gives equal output; the IV
            // travels in the clear as the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            // Output is the IV followed by the ciphertext: 10 bytes of data pad to 16, giving 32
            // bytes in all.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Data that does not decrypt with the key throws IllegalStateException.
     */
    public byte[] decrypt(byte[] data, NXToyCryptoType type, long key) {
        if (type == NXToyCryptoType.NONE) {
            return data;
        }
        try {
            // Data shorter than 16 bytes cannot hold the IV; it is reported the same way as a
            // wrong key.
            if (data.length < IV_LENGTH) {
                throw new GeneralSecurityException("Data too short: " + data.length + " bytes.");
            }
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return NXByteUtil.bytesToHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode, long key, byte[] iv) throws GeneralSecurityException {
        // The AES-128 key is the first 16 bytes of SHA-256 over the key's decimal text, e.g. 12345
        // hashes "12345".
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Long.toString(key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
