/*
 * Stand-in for MindTerm's SecureRandomAndPad (no registry serves MindTerm): the random source
 * handed to SSH2Transport. JSch, which does the SSH2 work, draws its own randomness.
 */
package com.mindbright.util;

import com.mindbright.jca.security.SecureRandom;

public class SecureRandomAndPad {

	public SecureRandomAndPad(SecureRandom random) {
	}
}
