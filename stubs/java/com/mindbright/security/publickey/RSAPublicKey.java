/*
 * Stand-in for MindTerm's RSAPublicKey (no registry serves MindTerm): the modulus and the public
 * exponent of an RSA key.
 */
package com.mindbright.security.publickey;

import java.math.BigInteger;

public class RSAPublicKey {
	private final BigInteger modulus;
	private final BigInteger publicExponent;

	public RSAPublicKey(BigInteger modulus, BigInteger publicExponent) {
		this.modulus = modulus;
		this.publicExponent = publicExponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPublicExponent() {
		return publicExponent;
	}
}
