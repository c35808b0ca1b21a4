/*
 * Stand-in for MindTerm's SSH2Connection (no registry serves MindTerm): the logged-in JSch
 * session, on which channels are opened.
 */
package com.mindbright.ssh2;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public class SSH2Connection {
	private final Session session;

	SSH2Connection(Session session) {
		this.session = session;
	}

	ChannelSftp openSftp() throws JSchException {
		ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
		channel.connect();
		return channel;
	}

	void close() {
		session.disconnect();
	}
}
