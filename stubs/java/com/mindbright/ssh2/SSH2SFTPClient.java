/*
 * Stand-in for MindTerm's SSH2SFTPClient (no registry serves MindTerm): an SFTP channel of the
 * connection, through JSch.
 */
package com.mindbright.ssh2;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;

public class SSH2SFTPClient {
	final ChannelSftp channel;

	SSH2SFTPClient(SSH2Connection connection) throws JSchException {
		channel = connection.openSftp();
	}

	/**
	 * Closes the SFTP channel.
	 */
	public void terminate() {
		channel.disconnect();
	}
}
