/*
 * Stand-in for MindTerm's SSH2FTPOverSFTP (no registry serves MindTerm): an FTP server on one
 * control connection, on a thread of its own, whose files are those of an SFTP channel (JSch).
 * Commands: USER, PASS, SYST, PWD, CWD, TYPE, PASV, LIST, RETR, STOR, QUIT; data connections are
 * passive, listening on every address of this machine while PASV names its loopback address (FTP
 * clients mostly take the control connection's host instead).
 */
package com.mindbright.ssh2;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SSH2FTPOverSFTP implements Runnable {
	protected SSH2Connection connection;
	protected SSH2SFTPClient sftp;
	private final BufferedReader in;
	private final OutputStream out;
	private final String identity;
	private final boolean needPassword;
	private ServerSocket passive;

	/**
	 * Serves the FTP control connection of the two streams on a thread of its own.
	 *
	 * @param identity the text of the greeting
	 * @param needPassword whether USER is followed by PASS before login
	 */
	public SSH2FTPOverSFTP(InputStream in, OutputStream out, String identity, boolean needPassword) {
		this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		this.out = out;
		this.identity = identity;
		this.needPassword = needPassword;
		new Thread(this, "FTP over SFTP").start();
	}

	/**
	 * Opens the SFTP channel on the connection that the FTP commands work on.
	 */
	public void initSFTP(SSH2Connection connection) throws SSH2Exception {
		this.connection = connection;
		try {
			this.sftp = new SSH2SFTPClient(connection);
		} catch (JSchException ex) {
			throw new SSH2Exception("No SFTP channel: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Whether the user may work: here, whether initSFTP has opened the channel.
	 */
	public boolean login(String username, String password) {
		return sftp != null;
	}

	public void quit() {
		reply("221 Goodbye");
	}

	public void run() {
		try {
			reply("220 " + identity);
			String user = null;
			boolean loggedIn = false;
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] request = line.split(" ", 2);
				String command = request[0].toUpperCase();
				String argument = request.length > 1 ? request[1] : "";
				if (command.equals("USER")) {
					user = argument;
				}
				if (command.equals("QUIT")) {
					quit();
					return;
				} else if (command.equals("USER") && needPassword) {
					reply("331 Password required for " + user);
				} else if (command.equals("USER") || command.equals("PASS")) {
					loggedIn = login(user, needPassword ? argument : null);
					reply(loggedIn ? "230 Logged in" : "530 Login incorrect");
				} else {
					reply(loggedIn ? serve(command, argument) : "530 Log in with USER and PASS first");
				}
			}
		} catch (Exception ex) {
			System.err.println("FTP session ended: " + ex);
		} finally {
			if (connection != null) {
				connection.close();
			}
			try {
				in.close();
				out.close();
			} catch (IOException ex) {
				// the client is gone already
			}
		}
	}

	private String serve(String command, String argument) throws IOException {
		ChannelSftp channel = sftp.channel;
		try {
			switch (command) {
			case "SYST":
				return "215 UNIX Type: L8";
			case "PWD":
				return "257 \"" + channel.pwd() + "\" is the current directory";
			case "CWD":
				channel.cd(argument);
				return "250 Directory changed to " + channel.pwd();
			case "TYPE":
				return "200 Type set to " + argument;
			case "PASV":
				passive = new ServerSocket(0);
				byte[] address = InetAddress.getLoopbackAddress().getAddress();
				int port = passive.getLocalPort();
				return "227 Entering Passive Mode (" + (address[0] & 0xFF) + "," + (address[1] & 0xFF) + "," + (address[2] & 0xFF) + ","
						+ (address[3] & 0xFF) + "," + (port >> 8) + "," + (port & 0xFF) + ")";
			case "LIST":
			case "RETR":
			case "STOR":
				if (passive == null) {
					return "425 Use PASV first";
				}
				reply("150 Opening data connection for " + command);
				try (ServerSocket listening = passive; Socket data = listening.accept()) {
					passive = null;
					if (command.equals("LIST")) {
						for (Object entry : channel.ls(argument.isEmpty() || argument.startsWith("-") ? "." : argument)) {
							data.getOutputStream().write((((ChannelSftp.LsEntry) entry).getLongname() + "\r\n").getBytes(StandardCharsets.UTF_8));
						}
					} else if (command.equals("RETR")) {
						channel.get(argument, data.getOutputStream());
					} else {
						channel.put(data.getInputStream(), argument);
					}
				}
				return "226 Transfer complete";
			default:
				return "502 Command not implemented";
			}
		} catch (SftpException ex) {
			return "550 " + ex.getMessage();
		}
	}

	private void reply(String line) {
		try {
			out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException ex) {
			throw new IllegalStateException("The FTP client is gone", ex);
		}
	}
}
