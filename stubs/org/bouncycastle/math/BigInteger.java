/*
 * Stand-in for the J2ME lightweight Bouncy Castle BigInteger, which no registry serves. It hands
 * on to java.math.BigInteger, so the RSA key parameters of bcprov accept it as it is.
 */
package org.bouncycastle.math;

public class BigInteger extends java.math.BigInteger {

    public BigInteger(String val) {
        super(val);
    }
}
