/*
 * Stand-in for MindTerm's SSH2Exception (no registry serves MindTerm): an SSH2 step failed.
 */
package com.mindbright.ssh2;

public class SSH2Exception extends Exception {

	public SSH2Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
