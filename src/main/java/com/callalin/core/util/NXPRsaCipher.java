/*
 * Encrypts and decrypts with RSA/ECB/PKCS1 padding, carrying ciphertext as Base64, and supplies
 * one default key pair per process. getDefaultKeyPair returns the cached pair if there is one.
 * Otherwise it first replays the creation method name saved in preferences, and when that yields
 * nothing it picks by SDK level: below 19 a pair built from fixed hex components, 19 to 22 the
 * KeyPairGeneratorSpec generator, and 23 and up the KeyGenParameterSpec generator. The name of a
 * method that succeeds is saved for later launches. Both AndroidKeyStore generators share a base
 * whose get() reuses a pair stored under a package-derived alias and generates only when none is
 * found.
 */
package com.callalin.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public final class NXPRsaCipher {
    /**
     * Used by every encrypt and decrypt call. The API 23 generator restricts its keys to ECB and
     * PKCS#1 padding, which matches this transformation.
     */
    private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String ALGORITHM_RSA = "RSA";

    /**
     * Set once a pair is obtained. A null result is not cached, so a later getDefaultKeyPair call
     * tries again.
     */
    private static KeyPair defaultKeypair = null;

    /**
     * These values are persisted in preferences and matched in getKeyPairUsingLastCreationMethod.
     * Changing one sends previously saved values to the default branch, which returns null and
     * leads to creation by SDK level.
     */
    private static final String METHOD_M = "creation_method_m";
    private static final String METHOD_K = "creation_method_k";
    private static final String METHOD_UNSAFE = "creation_method_unsafe";

    @Nullable
    public static KeyPair generateRandomKeyPair() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM_RSA);
            // Makes a new 1024-bit pair from fresh randomness on every call. Nothing is stored, so
            // the pair exists only in the returned object.
            kpg.initialize(1024, new SecureRandom());

            return kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            ToyLog.e("generateRandomKeyPair failed cause:" + e.getCause() + ", toString:" + e);
        }

        return null;
    }

    @Nullable
    public static KeyPair generateKeyPair(@NonNull String modulus, @NonNull String publicExponent, @NonNull String privateExponent) {
        try {
            // Each component is read as base-16 text, so "10001" becomes 65537. Non-hex text
            // throws NumberFormatException, which the catch below turns into null.
            BigInteger mod = new BigInteger(modulus, 16);
            BigInteger pubExp = new BigInteger(publicExponent, 16);
            BigInteger priExp = new BigInteger(privateExponent, 16);

            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
            // Both keys are built on the same modulus; only the exponent differs between the
            // public and private specs.
            PublicKey publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(mod, pubExp));
            PrivateKey privateKey = keyFactory.generatePrivate(new RSAPrivateKeySpec(mod, priExp));

            KeyPair keyPair = new KeyPair(publicKey, privateKey);
            return keyPair;
        } catch (Exception e) {
            ToyLog.e("generateKeyPair failed cause:" + e.getCause() + ", toString:" + e);
        }

        return null;
    }

    @Nullable
    public static KeyPair getDefaultKeyPair(@NonNull Context context) {
        if (defaultKeypair != null) {
            return defaultKeypair;
        }

        // 이전에 만들어놨던 키페어가 있으면 그것을 사용한다.
        String lastCreationMethod = NXToyCommonPreferenceController.getLastKeyPairCreationMethod();
        ToyLog.dd("lastCreationMethod:" + lastCreationMethod + ", build.version:" + Build.VERSION.SDK_INT);

        // A saved method is tried first so that the same kind of pair is reused across launches.
        // If it yields null, the code falls through and the newly chosen method overwrites the
        // saved name.
        if (lastCreationMethod != null) {
            defaultKeypair = getKeyPairUsingLastCreationMethod(context, lastCreationMethod);

            if (defaultKeypair != null) {
                return defaultKeypair;
            }
        }

        // 아직 한번도 안만들었으면.
        if (Build.VERSION.SDK_INT < 19) {
            // Below API 19 no AndroidKeyStore generator is used, so the pair comes from fixed
            // components.
            defaultKeypair = new NXPUnSafeKeyPairGenerator().get();
            if (defaultKeypair != null) {
                // The method name is saved only on success, so a failed attempt is retried from
                // scratch next time.
                NXToyCommonPreferenceController.setLastKeyPairCreationMethod(METHOD_UNSAFE);
            }
        } else if (23 <= Build.VERSION.SDK_INT) {
            defaultKeypair = new NXPKeyPairGeneratorM(context).get();
            if (defaultKeypair != null) {
                NXToyCommonPreferenceController.setLastKeyPairCreationMethod(METHOD_M);
            }
        } else {
            // Reached for API 19 through 22.
            defaultKeypair = new NXPKeyPairGeneratorK(context).get();
            if (defaultKeypair != null) {
                NXToyCommonPreferenceController.setLastKeyPairCreationMethod(METHOD_K);
            }
        }

        return defaultKeypair;
    }

    @Nullable
    @TargetApi(23)
    private static KeyPair getKeyPairUsingLastCreationMethod(@NonNull Context context,
                                                             @NonNull String lastCreationMethod) {
        try {
            // The switch needs a non-null name, which getDefaultKeyPair checks before calling.
            // Exceptions from any generator are logged and turned into null.
            switch (lastCreationMethod) {
                case METHOD_M:
                    return new NXPKeyPairGeneratorM(context).get();
                case METHOD_K:
                    return new NXPKeyPairGeneratorK(context).get();
                case METHOD_UNSAFE:
                    return new NXPUnSafeKeyPairGenerator().get();
                default:
                    return null;
            }
        } catch (Exception e) {
            ToyLog.dd("getKeyPairUsingLastCreationMethod exception:" + e.getCause() + ", toString:" + e);
        }

        return null;
    }

    @Nullable
    public static String encrypt(@NonNull String plain, @NonNull PublicKey key) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android and matches the
        // UTF-8 decoding in decrypt(String).
        byte[] encryptedBytes = encrypt(plain.getBytes(), key);

        String encrypted = null;
        if (encryptedBytes != null) {
            try {
                // The bytes are Base64 characters, so decoding them as UTF-8 yields the Base64
                // text of the ciphertext.
                encrypted = new String(encryptedBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        return encrypted;
    }

    @Nullable
    public static byte[] encrypt(@NonNull byte[] bytes, @NonNull PublicKey key) {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // A single doFinal means the input must fit in one RSA block. With PKCS#1 padding a
            // 2048-bit key takes at most 256 - 11 = 245 bytes and a 1024-bit key takes 117; longer
            // input throws and null is returned.
            byte[] encodedBytes = cipher.doFinal(bytes);
            // NO_WRAP keeps the output on one line with no line breaks, and decrypt uses the same
            // flag to read it.
            encrypted = Base64.encode(encodedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            ToyLog.e("RSA encrypt failed cause:" + e.getCause() + ", toString:" + e);
        }
        return encrypted;
    }

    @Nullable
    public static String decrypt(@NonNull String encrypted, @NonNull PrivateKey key) {
        byte[] decryptedBytes = decrypt(encrypted.getBytes(), key);

        String decrypted = null;
        if (decryptedBytes != null) {
            try {
                decrypted = new String(decryptedBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        return decrypted;
    }

    @Nullable
    public static byte[] decrypt(@NonNull byte[] encrypted, @NonNull PrivateKey key) {
        byte[] decrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            // Input that is not valid Base64 throws IllegalArgumentException here, which the catch
            // turns into null.
            byte[] encodedBytes = Base64.decode(encrypted, Base64.NO_WRAP);
            cipher.init(Cipher.DECRYPT_MODE, key);
            decrypted = cipher.doFinal(encodedBytes);
        } catch (Exception e) {
            ToyLog.e("RSA decrypt failed cause:" + e.getCause() + ", toString:" + e);
        }
        return decrypted;
    }

    /**
     * 토이컨트롤러(toy-sdk-app) 의 키페어와 상호교환할 때 사용되는 비대칭키쌍.
     * KeyStore 를 통하지 않기 때문에, 보안성이 취약하다.
     *
     * @see KeyFactory
     * @see RSAPrivateKeySpec
     * @see RSAPublicKeySpec
     */
    public static final class NXPUnSafeKeyPairGenerator implements NXPKeyPairGenerator {

        /**
         * Builds the pair from the same hex components on every call through generateKeyPair, so
         * every device that takes this path gets the identical pair. It returns null if parsing
         * fails.
         */
        @Nullable
        @Override
        public final KeyPair get() {
            String modulus = "YOUR_RSA_MODULUS_HEX";
            String publicExponent = "10001";
            String privateExponent = "YOUR_RSA_PRIVATE_EXPONENT_HEX";

            KeyPair keyPair = generateKeyPair(modulus, publicExponent, privateExponent);
            return keyPair;
        }
    }

    /**
     * Implemented by the fixed-component generator and, through NXPAndroidKeyStore, by both
     * AndroidKeyStore generators. Callers treat null from get() as failure.
     */
    interface NXPKeyPairGenerator {
        /**
         * 이미 만들어놓은 키페어가 해당 Keystore 에 있으면 그것을 사용하고 없으면 새로 생성.
         *
         * @return KeyPair
         */
        @Nullable
        KeyPair get();
    }

    /**
     * Template for the AndroidKeyStore generators: the final get() checks the store first and
     * calls the subclass's generate() only when no usable entry exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static abstract class NXPAndroidKeyStore implements NXPKeyPairGenerator {
        /**
         * Modulus size in bits for both subclasses, so ciphertext from their keys is 256 bytes
         * before Base64.
         */
        static final int KEY_SIZE = 2048;

        // This must be "AndroidKeyStore"
        static final String ANDROID_KEY_STORE_PROVIDER_NAME = "AndroidKeyStore";

        protected Context context;

        NXPAndroidKeyStore(@NonNull Context context) {
            // The application context is kept so that a generator built from an Activity does not
            // hold that Activity.
            this.context = context.getApplicationContext();
        }

        /**
         * @return AndroidKeyStore 에 KeyPair 가 저장될 때 사용되는 별칭.
         */
        @NonNull
        final String getKeyStoreAlias() {
            // Both subclasses use this alias, so a pair stored by either one is found by the
            // other's get(). Each installed package has its own entry.
            return context.getPackageName() + ".nexonKorea";
        }

        /**
         * @return AndroidKeyStore 에 저장된 키페어는 get. 아니면 null.
         */
        @Nullable
        final KeyPair getStoredKeyPairInKeyStore() {
            try {
                KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE_PROVIDER_NAME);
                // The AndroidKeyStore must be loaded, with a null parameter, before it can be
                // queried.
                keyStore.load(null);

                if (!keyStore.containsAlias(getKeyStoreAlias())) {
                    return null;
                }

                KeyStore.Entry entry = keyStore.getEntry(getKeyStoreAlias(), null);
                // An entry of another kind under the alias, such as a secret key, counts as
                // missing, and get() then calls generate().
                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    return null;
                }

                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                // The public key is read from the certificate stored with the private key.
                return new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
            } catch (Exception e) {
                ToyLog.e("getStoredKeyPairInKeyStore failed. cause:" + e.getCause() + ", toString:" + e
                        + ", Build.Version:" + Build.VERSION.SDK_INT);
            }

            return null;
        }

        @Nullable
        @Override
        public final KeyPair get() {
            // Checking the store first reuses a pair kept from an earlier launch instead of
            // replacing it with a new one.
            KeyPair keyPair = getStoredKeyPairInKeyStore();
            if (keyPair != null) {
                ToyLog.dd("storedKeyPair found");
                return keyPair;
            }

            ToyLog.dd("generate keypair.");
            return generate();
        }

        /**
         * AndroidKeyStore 으로 키페어를 만들어 반환한다.
         *
         * @return AndroidKeyStore KeyPair
         */
        @Nullable
        protected abstract KeyPair generate();
    }

    /**
     * SDK 19 부터 사용할 수 있는 KeyPairGenerator
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static class NXPKeyPairGeneratorK extends NXPAndroidKeyStore {

        NXPKeyPairGeneratorK(@NonNull Context context) {
            super(context);
        }

        @Nullable
        @Override
        protected final KeyPair generate() {
            try {
                KeyPairGenerator kpg;
                kpg = KeyPairGenerator.getInstance(ALGORITHM_RSA, ANDROID_KEY_STORE_PROVIDER_NAME);
                // Uses the X500 format
                Calendar start = Calendar.getInstance(Locale.ENGLISH);
                // The certificate is valid from now until 20 years later. KeyPairGeneratorSpec
                // needs these dates, together with the subject and serial number, to create the
                // self-signed certificate.
                Date startDate = start.getTime();

                Calendar end = Calendar.getInstance(Locale.ENGLISH);
                end.add(Calendar.YEAR, 20);
                Date endDate = end.getTime();

                // Setting the alias stores the generated pair in AndroidKeyStore, where
                // getStoredKeyPairInKeyStore finds it on later calls.
                kpg.initialize(new KeyPairGeneratorSpec.Builder(context)
                        .setKeySize(KEY_SIZE)
                        .setAlias(getKeyStoreAlias())
                        .setSubject(new X500Principal("CN=nexon.com, OU=MobileClientTeam, O=Nexon Korea, C=KR"))
                        .setSerialNumber(BigInteger.valueOf(18937))
                        .setStartDate(startDate)
                        .setEndDate(endDate)
                        .build());

                return kpg.generateKeyPair();
            } catch (Exception e) {
                ToyLog.e("NXPKeyPairGeneratorK.generate() exception. cause:" + e.getCause() + ", toString:" + e
                        + ", Build.Version:" + Build.VERSION.SDK_INT);
            }

            return null;
        }
    }

    /**
     * SDK 23 부터 사용할 수 있는 KeyPairGenerator
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static class NXPKeyPairGeneratorM extends NXPAndroidKeyStore {

        NXPKeyPairGeneratorM(@NonNull Context context) {
            super(context);
        }

        @Nullable
        @Override
        protected final KeyPair generate() {

            try {
                KeyPairGenerator kpg;
                kpg = KeyPairGenerator.getInstance(ALGORITHM_RSA, ANDROID_KEY_STORE_PROVIDER_NAME);

                // Limits the key to encryption and decryption. ECB mode with PKCS#1 padding must
                // be listed for Cipher.init with CIPHER_TRANSFORMATION to accept it. F4 is the
                // public exponent 65537, and no user authentication is needed to use the key.
                kpg.initialize(new KeyGenParameterSpec.Builder(getKeyStoreAlias(),
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(KEY_SIZE, RSAKeyGenParameterSpec.F4))
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setDigests(KeyProperties.DIGEST_SHA512, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(false)
                        .build());

                return kpg.generateKeyPair();
            } catch (Exception e) {
                ToyLog.e("NXPKeyPairGeneratorM.generate() exception. cause:" + e.getCause() + ", toString:" + e
                        + ", Build.Version:" + Build.VERSION.SDK_INT);
            }

            return null;
        }

    }

}
