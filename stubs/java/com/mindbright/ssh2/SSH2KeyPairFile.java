/*
 * Stand-in for MindTerm's SSH2KeyPairFile (no registry serves MindTerm): teltelio only constructs
 * it, with no key pair, and stores nothing with it.
 */
package com.mindbright.ssh2;

import java.security.KeyPair;

public class SSH2KeyPairFile {

	public SSH2KeyPairFile(KeyPair keyPair, String subject, String comment) {
	}
}
