package com.zalrenex.maas360.shadows;

import android.content.Context;
import android.util.Base64;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native library utilsHelper (libutilsHelper.so) behind MaaS360AppUtils:
 * - ab (is a package a genuine companion app) refuses every package unless a test's own call to
 *   {@link #markPackageGenuine} marked it;
 * - spk/sck (the gateway proxy's TLS identity) give this stand-in's own self-signed PKCS12 for
 *   CN=localhost, Base64, and its random password, made once per process.
 * The static initializer sets the class's fields as its own does, without loading a library.
 */
@Implements(value = MaaS360AppUtils.class, isInAndroidSdk = false)
public class ShadowMaaS360AppUtils {

    private static final Set<String> sGenuinePackages = Collections.synchronizedSet(new HashSet<String>());

    private static String sProxyStorePassword;

    private static String sProxyStoreBase64;

    /** A test's own call: the package-validity check accepts this package from now on. */
    public static void markPackageGenuine(String packageName) {
        sGenuinePackages.add(packageName);
    }

    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(MaaS360AppUtils.class, "loggerName",
                MaaS360AppUtils.class.getSimpleName());
        ReflectionHelpers.setStaticField(MaaS360AppUtils.class, "sAppInBackground", true);
    }

    @Implementation
    protected static boolean ab(Context context, String tgtPkgName) {
        return sGenuinePackages.contains(tgtPkgName);
    }

    @Implementation
    protected static synchronized String spk() {
        makeProxyStore();
        return sProxyStorePassword;
    }

    @Implementation
    protected static synchronized String sck() {
        makeProxyStore();
        return sProxyStoreBase64;
    }

    private static void makeProxyStore() {
        if (sProxyStoreBase64 != null) {
            return;
        }
        try {
            SecureRandom random = new SecureRandom();
            String password = new BigInteger(130, random).toString(32);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            KeyPair keyPair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=localhost");
            long now = System.currentTimeMillis();
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(name, new BigInteger(64, random),
                            new Date(now - 86400000L), new Date(now + 365 * 86400000L), name,
                            keyPair.getPublic())
                            .build(new JcaContentSignerBuilder("SHA256withRSA")
                                    .build(keyPair.getPrivate())));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("localhost", keyPair.getPrivate(), password.toCharArray(),
                    new X509Certificate[] {certificate});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, password.toCharArray());
            sProxyStorePassword = password;
            sProxyStoreBase64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
