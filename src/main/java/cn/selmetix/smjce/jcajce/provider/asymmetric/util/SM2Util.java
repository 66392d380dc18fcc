/*
 * Implements SM2 signing and verification on the sm2p256v1 curve, plus helpers that turn raw
 * values into curve points and JCA keys. A static block loads the curve parameters into shared
 * fields and registers SMProvider when the class loads. sign derives e from the given bytes, draws
 * k from RandomKGenerator and returns a DER SEQUENCE of r and s; verify parses that sequence and
 * recomputes r. Neither method hashes its input, and SM3ForSignature builds the Z-prefixed SM3
 * digest that can be passed to them.
 */
package cn.selmetix.smjce.jcajce.provider.asymmetric.util;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import cn.selmetix.smjce.jce.provider.SMProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

public class SM2Util {

    /**
     * Shared curve data, assigned once in the static block and read by the methods below.
     */
    static X9ECParameters param;
    static ECCurve curve;
    static ECPoint G;
    static BigInteger n;
    static {
        param = GMNamedCurves.getByName("sm2p256v1");
        curve = param.getCurve();
        G = param.getG();
        n = param.getN();
        // Adding the provider lets later JCA lookups find SMProvider; Security.addProvider does
        // nothing if a provider with the same name is already installed.
        Security.addProvider(new SMProvider());
    }

    public static byte[] SM3ForSignature(byte[] message,ECPoint publicKey) throws IOException {
        byte[] z;
        byte[] id = "1234567812345678".getBytes();
        // toByteArray yields minimal two's-complement bytes, so a value can come out as 33 bytes
        // with a leading 0x00, or shorter than 32; copyBytes2Buffer fixes each one to 32.
        byte[] a = param.getCurve().getA().toBigInteger().toByteArray();
        byte[] b = param.getCurve().getB().toBigInteger().toByteArray();
        byte[] xg = G.getAffineXCoord().toBigInteger().toByteArray();
        byte[] yg = G.getAffineYCoord().toBigInteger().toByteArray();
        byte[] xa = publicKey.getAffineXCoord().toBigInteger().toByteArray();
        byte[] ya = publicKey.getAffineYCoord().toBigInteger().toByteArray();
        // Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA), ENTL being the ID bit length
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ENTL for the fixed 16-byte ID is 16 × 8 = 128 bits, written as the two bytes 0x00 0x80.
        outputStream.write(0);
        outputStream.write(128);
        outputStream.write(id);
        copyBytes2Buffer(a,outputStream,32);
        copyBytes2Buffer(b,outputStream,32);
        copyBytes2Buffer(xg,outputStream,32);
        copyBytes2Buffer(yg,outputStream,32);
        copyBytes2Buffer(xa,outputStream,32);
        copyBytes2Buffer(ya,outputStream,32);
        z = sm3hash(outputStream.toByteArray());
        byte[] buffer = new byte[z.length + message.length];
        System.arraycopy(z,0,buffer,0,z.length);
        System.arraycopy(message,0,buffer,z.length,message.length);
        return sm3hash(buffer);
    }

    /**
     * Keeps the leftmost n.bitLength() bits of message as an unsigned integer. With SM2's 256-bit
     * n, a 32-byte digest passes through whole, while a 40-byte input (320 bits) is shifted right
     * by 64.
     */
    private static BigInteger calculateE(BigInteger n, byte[] message) {
        int msgBitLength = n.bitLength();
        int msgLength = message.length << 3;
        BigInteger msg = new BigInteger(1, message);

        if (msgBitLength < msgLength)
        {
            return msg.shiftRight(msgLength - msgBitLength);
        }

        return  msg;
    }

    /**
     * Writes data as exactly length bytes, right-aligned. Longer input keeps only its last length
     * bytes, so a 33-byte value loses its first byte. Shorter input is left-padded with zeros, so
     * 31 bytes get one 0x00 in front.
     */
    public static void copyBytes2Buffer(byte[] data,ByteArrayOutputStream buffer,int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < b.length; i++) {
            b[i] = 0;
        }
        if (data.length == length) {
            System.arraycopy(data,0,b,0,length);
        }
        if (data.length > length) {
            System.arraycopy(data,data.length - length,b,0,length);
        } else if (data.length < length) {
            System.arraycopy(data,0,b,length-data.length,data.length);
        }
        try {
            buffer.write(b);
        }catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * decodePoint throws when the bytes do not encode a point of the SM2 curve.
     */
    public static ECPoint pack2Point(byte[] publicKey) {
        return curve.decodePoint(publicKey);
    }

    public static PrivateKey pack2PrivateKey(BigInteger d) throws NoSuchAlgorithmException, InvalidKeySpecException {
        ECParameterSpec spec = new ECParameterSpec(curve,G,param.getN());
        ECPrivateKeySpec ecPrivateKeySpec = new ECPrivateKeySpec(d,spec);
        KeyFactory factory = KeyFactory.getInstance("EC");
        return factory.generatePrivate(ecPrivateKeySpec);
    }

    public static PublicKey pack2PublicKey(ECPoint q) throws NoSuchAlgorithmException, InvalidKeySpecException {
        ECNamedCurveParameterSpec spec = new ECNamedCurveParameterSpec("chinese_sm2",curve,G,param.getN());
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(q,spec);
        KeyFactory factory = KeyFactory.getInstance("EC");
        return factory.generatePublic(ecPublicKeySpec);
    }

    /**
     * Produces r = (e + x1) mod n, with x1 the x coordinate of kG, and s = (1 + d)^-1 · (k − r·d)
     * mod n, drawing a fresh k whenever r or s is zero.
     */
    public static byte[] sign(PrivateKey privateKey, byte[] toBeSigned) throws IOException, InvalidKeyException {
        BigInteger e = calculateE(n, toBeSigned);
        BigInteger r, s;
        RandomKGenerator kCalculator = new RandomKGenerator();
        kCalculator.init(n,new SecureRandom());
        // G comes from the key's own parameters while n comes from the static SM2 curve; the cast
        // requires an EC private key.
        ECKeyParameters ecKeyParameters = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(privateKey);
        for (;;) {
            BigInteger k = kCalculator.nextK();
            r = ecKeyParameters.getParameters().getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            r = r.add(e).mod(n);
            if (r.equals(BigInteger.ZERO)) {
                continue;
            }
            BigInteger da = ((ECPrivateKeyParameters) ecKeyParameters).getD();
            s = ((da.add(BigInteger.ONE)).modInverse(n)).multiply(k.subtract(r.multiply(da))).mod(n);
            if (!s.equals(BigInteger.ZERO)) {
                break;
            }
        }
        // Encoded as SEQUENCE { INTEGER r, INTEGER s }, the layout that verify reads back.
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(r));
        vector.add(new ASN1Integer(s));
        DERSequence derSequence = new DERSequence(vector);
        return derSequence.getEncoded();
    }

    private static byte[] sm3hash(byte[] m) {
        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(m,0, m.length);
        byte[] out = new byte[32];
        sm3Digest.doFinal(out, 0);
        return out;
    }

    public static boolean verify(PublicKey ecPublicKey, byte[] signature, byte[] toBeSigned) throws IOException, InvalidKeyException {
        // Q is moved onto G's curve object: a key from a KeyFactory (as pack2PublicKey makes) has its own,
        // and points of two curve objects do not add
        ECPoint q = curve.importPoint(((ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(ecPublicKey)).getQ());
        // The first two elements of the parsed sequence are taken as r and s; other element types
        // end in ClassCastException rather than a false result.
        ASN1Sequence asn1Sequence = (ASN1Sequence) ASN1Sequence.fromByteArray(signature);
         ASN1Integer rint = (ASN1Integer) asn1Sequence.getObjectAt(0);
        ASN1Integer sint = (ASN1Integer) asn1Sequence.getObjectAt(1);
        // getPositiveValue reads each integer's content bytes as an unsigned magnitude.
        BigInteger r = rint.getPositiveValue();
        BigInteger s = sint.getPositiveValue();
        // r and s must both lie in [1, n-1]
        if (r.compareTo(BigInteger.ONE) < 0 || r.compareTo(n) >= 0) {
            return false;
        }
        if (s.compareTo(BigInteger.ONE) < 0 || s.compareTo(n) >= 0) {
            return false;
        }
        // With t = 0 the term tQ vanishes and the key plays no part, so the signature is refused.
        BigInteger t = r.add(s).mod(n);
        if (t.equals(BigInteger.ZERO)) {
            return false;
        }

        ECPoint x2Point;
        x2Point = G.multiply(s);
        x2Point = x2Point.add(q.multiply(t));
        // For a genuine signature sG + tQ equals kG. From s(1 + d) = k − r·d it follows that s +
        // (r + s)·d = k mod n, so x2 matches the x1 used in sign.
        BigInteger x2 = x2Point.normalize().getAffineXCoord().toBigInteger();
        // e is taken from toBeSigned as sign takes it, truncated to n's bit length.
        BigInteger anotherR = calculateE(n, toBeSigned);
        anotherR = anotherR.add(x2).mod(n);
        return r.equals(anotherR);
    }

}
