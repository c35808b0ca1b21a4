/*
 * Stand-in for MindTerm's SSH2SimpleClient (no registry serves MindTerm): JSch runs the key
 * exchange and the publickey login over the transport's socket. Like a client with no known
 * hosts, it takes the server's host key as it is.
 */
package com.mindbright.ssh2;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SSH2SimpleClient {
	private final SSH2Connection connection;

	/**
	 * Logs in as user with the OpenSSH private key in keyFile, which keyPassword decrypts.
	 */
	public SSH2SimpleClient(SSH2Transport transport, String user, String keyFile, String keyPassword) throws SSH2Exception {
		try {
			JSch jsch = new JSch();
			jsch.addIdentity(keyFile, keyPassword);
			Session session = jsch.getSession(user, transport.socket.getInetAddress().getHostName(), transport.socket.getPort());
			session.setConfig("StrictHostKeyChecking", "no");
			session.setConfig("PreferredAuthentications", "publickey");
			session.setSocketFactory(new SocketFactory() {
				public Socket createSocket(String host, int port) {
					return transport.socket;
				}

				public InputStream getInputStream(Socket socket) throws IOException {
					return socket.getInputStream();
				}

				public OutputStream getOutputStream(Socket socket) throws IOException {
					return socket.getOutputStream();
				}
			});
			session.connect();
			connection = new SSH2Connection(session);
		} catch (JSchException ex) {
			throw new SSH2Exception("SSH2 login of " + user + " failed: " + ex.getMessage(), ex);
		}
	}

	public SSH2Connection getConnection() {
		return connection;
	}
}
