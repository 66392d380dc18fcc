/*
 * Draws random nonces k for signing by rejection sampling below a bound q; init(q, random) must
 * run before nextK, and the other init always throws.
 */
package cn.selmetix.smjce.jcajce.provider.asymmetric.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RandomKGenerator {
    private static final BigInteger ZERO = BigInteger.valueOf(0);
    private BigInteger q;
    private SecureRandom random;

    public void init(BigInteger n, BigInteger d, byte[] message) {
        throw new IllegalStateException("Operation not supported");
    }

    public void init(BigInteger q, SecureRandom random) {
        this.q = q;
        this.random = random;
    }

    public boolean isDeterministic() {
        return false;
    }

    public BigInteger nextK() {
        BigInteger res;

        // draw until 0 < k < q
        while (true) {
            // Each candidate has q.bitLength() bits, so about half or more of the draws fall below
            // q and few loops are needed.
            res = new BigInteger(q.bitLength(),random);
            if (res.equals(ZERO) || res.compareTo(q)>=0) {
                continue;
            }
            return res;
        }
    }
}
