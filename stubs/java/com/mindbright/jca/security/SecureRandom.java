/*
 * Stand-in for MindTerm's SecureRandom (no registry serves MindTerm): the JDK's, seeded with the
 * bytes given.
 */
package com.mindbright.jca.security;

public class SecureRandom extends java.security.SecureRandom {

	public SecureRandom(byte[] seed) {
		super(seed);
	}
}
