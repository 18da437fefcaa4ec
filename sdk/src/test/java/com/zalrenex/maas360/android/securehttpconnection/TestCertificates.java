/*
 * Builds at run time the key material the TLS tests need: EC key pairs, X.509 v3 certificates made
 * with BouncyCastle, PKCS12 stores, key managers and the Base64 form of a store. certificate makes
 * either a self-signed certificate or one signed by a given issuer. pkcs12 packs a key with its
 * chain, keyManagers turns that store into what an SSLContext serves, and base64 serialises the
 * same store for code that takes a client certificate as text. keyPair and certificate wrap
 * checked failures in IllegalStateException, so static fields can be initialised from them.
 */
package com.zalrenex.maas360.android.securehttpconnection;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Shared by the TLS tests: keys, certificates and PKCS12 stores that a test makes for its own servers. */
public final class TestCertificates {

    private TestCertificates() {
    }

    public static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            // A 256-bit EC key, which the SHA256withECDSA signer below uses.
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate for the name, self-signed when no issuer is given. */
    public static X509Certificate certificate(String commonName, KeyPair keys, X509Certificate issuer,
            PrivateKey issuerKey, boolean ca) {
        try {
            X500Principal subject = new X500Principal("CN=" + commonName);
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                    issuer == null ? subject : issuer.getSubjectX500Principal(), BigInteger.valueOf(System.nanoTime()),
                    new Date(now - 60_000), new Date(now + 86_400_000), subject, keys.getPublic());
            // Marked critical; ca = true lets the certificate sign others, such as the vendor CA
            // or the SSL proxy certificate.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
            if (!ca) {
                // Only non-CA certificates get a DNS name equal to the common name, for example
                // "localhost", for host name checks.
                builder.addExtension(Extension.subjectAlternativeName, false,
                        new GeneralNames(new GeneralName(GeneralName.dNSName, commonName)));
            }
            return new JcaX509CertificateConverter().getCertificate(builder.build(
                    new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey == null ? keys.getPrivate() : issuerKey)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static KeyStore pkcs12(PrivateKey key, char[] password, Certificate... chain) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty store, which must happen before any entry is set.
        store.load(null, null);
        // The alias is "key", and chain[0] must be the certificate for key.
        store.setKeyEntry("key", key, password, chain);
        return store;
    }

    public static KeyManager[] keyManagers(KeyStore store, char[] password) throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The password must be the one the key entry was stored with in pkcs12.
        factory.init(store, password);
        return factory.getKeyManagers();
    }

    /** The store as the code takes a client certificate: PKCS12 in Base64. */
    public static String base64(KeyStore store, char[] password) throws Exception {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // Writes the PKCS12 bytes protected by password.
        store.store(encoded, password);
        return Base64.getEncoder().encodeToString(encoded.toByteArray());
    }
}
