package cn.selmetix.smjce.jce.provider;

import java.security.Provider;

/**
 * The "SM" JCE provider, backed by BouncyCastle: it serves the SM3 digest that KeyDerivation and
 * SM4Utils ask of it by handing on to BouncyCastle's SM3.
 */
public final class SMProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public SMProvider() {
		super("SM", 1.0, "SM3 digest (BouncyCastle)");
		put("MessageDigest.SM3", "org.bouncycastle.jcajce.provider.digest.SM3$Digest");
	}
}
