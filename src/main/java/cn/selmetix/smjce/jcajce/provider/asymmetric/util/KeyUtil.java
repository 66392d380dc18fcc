/*
 * Serializes Bouncy Castle key-info structures to DER bytes and turns every failure into a null
 * return instead of an exception. The two-argument overloads first build a PrivateKeyInfo or
 * SubjectPublicKeyInfo from an algorithm identifier and key material. They then hand it to the
 * matching single-argument overload, which does the encoding. Callers must therefore check each
 * result for null.
 */
package cn.selmetix.smjce.jcajce.provider.asymmetric.util;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class KeyUtil {
    public static byte[] getEncodedPrivateKeyInfo(PrivateKeyInfo info) {
        byte[] bytes = null;
        try {
            bytes = info.getEncoded("DER");
        }catch (Exception e) {
        }
        return bytes;
    }

    public static byte[] getEncodedPrivateKeyInfo(AlgorithmIdentifier algId, ASN1Encodable privKey) {
        byte[] bytes = null;
        try {
            // The key is reduced to its ASN.1 primitive before wrapping, so a null privKey fails
            // here with NullPointerException, which the catch turns into a null result.
            bytes = getEncodedPrivateKeyInfo(new PrivateKeyInfo(algId,privKey.toASN1Primitive()));
        }catch (Exception e) {
        }
        return bytes;
    }

    public static byte[] getEncodedSubjectPublicKeyInfo(AlgorithmIdentifier algId, ASN1Encodable pubKey) {
        byte[] bytes = null;
        try {
            bytes = getEncodedSubjectPublicKeyInfo(new SubjectPublicKeyInfo(algId,pubKey));
        }catch (Exception e) {
        }
        return bytes;
    }

    public static byte[] getEncodedSubjectPublicKeyInfo(AlgorithmIdentifier algId, byte[] encodedPublicKey) {
        byte[] bytes = null;
        try {
            bytes = getEncodedSubjectPublicKeyInfo(new SubjectPublicKeyInfo(algId,encodedPublicKey));
        }catch (Exception e) {
        }
        return bytes;
    }

    public static byte[] getEncodedSubjectPublicKeyInfo(SubjectPublicKeyInfo info) {
        byte[] bytes = null;
        try {
            bytes = info.getEncoded("DER");
        }catch (Exception e) {
        }
        return bytes;
    }
}
