/*
 * Stand-in for the J2ME lightweight Bouncy Castle SecureRandom, which no registry serves. It hands
 * on to java.security.SecureRandom; the algorithm name is accepted and the platform default used.
 */
package org.bouncycastle.security;

public class SecureRandom extends java.security.SecureRandom {

    public static SecureRandom getInstance(String algorithm) {
        return new SecureRandom();
    }
}
