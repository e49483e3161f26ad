// Stand-in for the device's hardware keystore: the JCA providers "AndroidKeyStore" and "AndroidKeyStoreBCWorkaround", keys kept in memory.
package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a device's zygote installs (android.security.keystore2.AndroidKeyStoreProvider.install), with
 * no secure hardware and no StrongBox: KeyStore "AndroidKeyStore"; KeyPairGenerator RSA and EC, which
 * take a KeyGenParameterSpec and keep the pair under its alias with a self-signed certificate (with
 * an attestation challenge, it carries Android's key attestation extension, security level
 * software); KeyFactory RSA/EC giving KeyInfo; and the BCWorkaround provider's RSA Cipher (OAEP etc.)
 * for these keys. The keys are software keys. shadows.ShadowAppComponentFactory installs it.
 */
public final class AndroidKeyStoreProvider extends Provider {
    /** The keystore's entries by alias. */
    static final Map<String, KeyEntry> entries = new ConcurrentHashMap<>();

    static final class KeyEntry {
        final PrivateKey key;
        final Certificate[] chain;
        final KeyGenParameterSpec spec;

        KeyEntry(PrivateKey key, Certificate[] chain, KeyGenParameterSpec spec) {
            this.key = key;
            this.chain = chain;
            this.spec = spec;
        }
    }

    AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Android KeyStore security provider (stand-in)");
        // Only these four services are registered; the device's provider also offers others, such
        // as KeyGenerator for AES and HMAC keys and a KeyFactory for RSA keys.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Rsa.class.getName());
        put("KeyPairGenerator.EC", Ec.class.getName());
        put("KeyFactory.EC", Factory.class.getName());
    }

    /** Installs both providers with an empty keystore, as for a newly installed app. */
    public static void install() {
        entries.clear();
        Security.removeProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStoreBCWorkaround");
        Security.addProvider(new AndroidKeyStoreProvider());
        Security.addProvider(new Workaround());
    }

    /** The software RSA cipher (SunJCE's) serves the keystore's keys, as BC does on a device. */
    static final class Workaround extends Provider {
        Workaround() {
            super("AndroidKeyStoreBCWorkaround", "1.0", "Android KeyStore security provider to work around Bouncy Castle");
            // Only an RSA Cipher is offered here; on a device this provider also serves other
            // ciphers, signatures and MACs for keystore keys.
            Provider.Service rsa = Security.getProvider("SunJCE").getService("Cipher", "RSA");
            putService(new Provider.Service(this, "Cipher", "RSA", rsa.getClassName(), null,
                    Map.of("SupportedModes", "ECB", "SupportedPaddings", rsa.getAttribute("SupportedPaddings"))) {
                @Override
                public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                    return rsa.newInstance(parameter);
                }
            });
        }
    }

    /** The app loads it, reads a key and its certificate(s) by alias and deletes them; nothing is stored through it. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyEntry entry = entries.get(alias);
            // The chain always has one certificate, even with an attestation challenge; on a
            // device an attested key's chain continues through attestation certificates up to a
            // root.
            return entry == null ? null : entry.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // A device's keystore returns the entry's creation date; here the call throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // A device's keystore imports a key given with its chain here; this stub refuses every
            // import.
            throw new KeyStoreException("Keys are made here with KeyPairGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made here with KeyPairGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // A device's keystore can hold trusted certificate entries; here none can be stored,
            // so engineIsCertificateEntry answers false.
            throw new KeyStoreException("Keys are made here with KeyPairGenerator");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // A device's keystore looks up the alias of a matching certificate; here the call
            // throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Can not serialize AndroidKeyStore to OutputStream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("InputStream not supported");
        }
    }

    /** Makes the pair the spec asks for (defaults RSA 2048, EC P-256) and stores it under the spec's alias. */
    public abstract static class Generator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;

        Generator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException(KeyGenParameterSpec.class.getName() + " required to initialize this KeyPairGenerator");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Unsupported params class: " + params + ". Supported: " + KeyGenParameterSpec.class.getName());
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec.isStrongBoxBacked()) throw new StrongBoxUnavailableException("No StrongBox on this device");
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
                // Only the spec's key size is used: a curve or RSA exponent set through the spec's
                // algorithm parameters is ignored here, while a device honours it.
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : algorithm.equals("EC") ? 256 : 2048);
                KeyPair pair = generator.generateKeyPair();
                Certificate certificate = certificate(pair, spec);
                // The private key stored and returned is a plain software key whose encoding can
                // be read; a device's keystore key is not exportable and gives no encoding.
                entries.put(spec.getKeystoreAlias(), new KeyEntry(pair.getPrivate(), new Certificate[] {certificate}, spec));
                return pair;
            } catch (GeneralSecurityException e) {
                throw new ProviderException("Failed to generate key pair", e);
            }
        }
    }

    public static final class Rsa extends Generator {
        public Rsa() {
            super("RSA");
        }
    }

    public static final class Ec extends Generator {
        public Ec() {
            super("EC");
        }
    }

    /** KeyInfo for the keystore's EC private keys (the only spec a device gives for them). */
    public static final class Factory extends KeyFactorySpi {
        @Override
        @SuppressWarnings("unchecked")
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            if (!KeyInfo.class.equals(keySpec)) throw new InvalidKeySpecException("Unsupported key spec: " + keySpec);
            for (Map.Entry<String, KeyEntry> found : entries.entrySet()) {
                KeyEntry entry = found.getValue();
                if (!entry.key.equals(key)) continue;
                KeyGenParameterSpec s = entry.spec;
                int size = ((ECKey) key).getParams().getCurve().getField().getFieldSize();
                return (T) new KeyInfo(found.getKey(), false, KeyProperties.ORIGIN_GENERATED, size, s.getKeyValidityStart(),
                        s.getKeyValidityForOriginationEnd(), s.getKeyValidityForConsumptionEnd(), s.getPurposes(),
                        s.getEncryptionPaddings(), s.getSignaturePaddings(), s.getDigests(), s.getBlockModes(),
                        s.isUserAuthenticationRequired(), s.getUserAuthenticationValidityDurationSeconds(),
                        s.getUserAuthenticationType(), false, s.isUserAuthenticationValidWhileOnBody(),
                        s.isUnlockedDeviceRequired(), s.isUserPresenceRequired(), s.isInvalidatedByBiometricEnrollment(),
                        s.isUserConfirmationRequired(), KeyProperties.SECURITY_LEVEL_SOFTWARE, s.getMaxUsageCount());
            }
            throw new InvalidKeySpecException("Not a key of this keystore");
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("To generate a key pair in Android Keystore, use KeyPairGenerator initialized with KeyGenParameterSpec");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("To generate a key pair in Android Keystore, use KeyPairGenerator initialized with KeyGenParameterSpec");
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException("Not a key of this keystore");
        }
    }

    // X.509 v3, DER-encoded by hand: subject/serial/validity from the spec, signed with the pair's own key.
    static Certificate certificate(KeyPair pair, KeyGenParameterSpec spec) throws GeneralSecurityException {
        boolean rsa = pair.getPrivate() instanceof RSAKey;
        HexFormat hex = HexFormat.of();
        // sha256WithRSAEncryption (with NULL parameters) / ecdsa-with-SHA256
        byte[] algorithm = der(0x30, hex.parseHex(rsa ? "06092a864886f70d01010b0500" : "06082a8648ce3d040302"));
        byte[] name = spec.getCertificateSubject().getEncoded();
        ByteArrayOutputStream tbs = new ByteArrayOutputStream();
        tbs.writeBytes(der(0xa0, der(0x02, new byte[] {2})));
        tbs.writeBytes(der(0x02, spec.getCertificateSerialNumber().toByteArray()));
        tbs.writeBytes(algorithm);
        tbs.writeBytes(name);
        tbs.writeBytes(der(0x30, time(spec.getCertificateNotBefore()), time(spec.getCertificateNotAfter())));
        tbs.writeBytes(name);
        tbs.writeBytes(pair.getPublic().getEncoded());
        byte[] challenge = spec.getAttestationChallenge();
        if (challenge != null) {
            // KeyDescription: attestation v3, security level software, keymaster v4, software, the challenge,
            // no unique id, empty software-/TEE-enforced authorization lists.
            byte[] description = der(0x30, der(0x02, new byte[] {3}), der(0x0a, new byte[] {0}), der(0x02, new byte[] {4}),
                    der(0x0a, new byte[] {0}), der(0x04, challenge), der(0x04), der(0x30), der(0x30));
            // extension 1.3.6.1.4.1.11129.2.1.17 (Android key attestation)
            tbs.writeBytes(der(0xa3, der(0x30, der(0x30, hex.parseHex("060a2b06010401d679020111"), der(0x04, description)))));
        }
        byte[] body = der(0x30, tbs.toByteArray());
        Signature signer = Signature.getInstance(rsa ? "SHA256withRSA" : "SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        signer.update(body);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] encoded = der(0x30, body, algorithm, der(0x03, bits));
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    // UTCTime for 1950-2049, GeneralizedTime otherwise, as X.509 wants.
    private static byte[] time(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        boolean utc = calendar.get(Calendar.YEAR) >= 1950 && calendar.get(Calendar.YEAR) < 2050;
        SimpleDateFormat format = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(utc ? 0x17 : 0x18, format.format(date).getBytes());
    }

    // One DER element: tag, length, and the parts as its content.
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) content.writeBytes(part);
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] digits = BigInteger.valueOf(length).toByteArray();
            int skip = digits[0] == 0 ? 1 : 0;
            out.write(0x80 | (digits.length - skip));
            out.write(digits, skip, digits.length - skip);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
