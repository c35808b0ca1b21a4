/*
 * Stand-in for MindTerm's SSH2Transport (no registry serves MindTerm): the socket, already
 * connected to the SSH server, over which SSH2SimpleClient has JSch run the protocol.
 */
package com.mindbright.ssh2;

import com.mindbright.util.SecureRandomAndPad;

import java.net.Socket;

public class SSH2Transport {
	final Socket socket;

	public SSH2Transport(Socket socket, SSH2Preferences prefs, SecureRandomAndPad random) {
		this.socket = socket;
	}
}
