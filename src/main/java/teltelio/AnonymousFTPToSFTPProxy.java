package teltelio;

import com.mindbright.jca.security.SecureRandom;
import com.mindbright.ssh2.SSH2FTPOverSFTP;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2SimpleClient;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.util.RandomSeed;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Lets ordinary FTP clients (that do not know about secure ftp) connect <strong>anonymously</strong>
 * to an SFTP server. The proxy itself logs in to the SSH2 server with publickey authentication,
 * using the server, user, key file and key file password given on the command line.
 * <p>
 * Usage: <code>AnonymousFTPToSFTPProxy [&lt;listen-address&gt;[:&lt;port&gt;]] remoteSshServer remoteSshUserID localKeyFileLocation localKeyFilePassword</code>
 *
 * @see com.mindbright.ssh2.SSH2FTPOverSFTP
 * @see com.mindbright.ssh2.SSH2Transport
 */
public class AnonymousFTPToSFTPProxy extends SSH2FTPOverSFTP {
	public static final String IDENTITY = "Anonymous FTP proxy to SFTP server using publickey authentication";
	private Socket ssh2Socket;
	private SSH2Transport transport;
	private SSH2SimpleClient client;
	// created lazily and seeded from /dev/random, see createSecureRandom
	private SecureRandomAndPad secureRandom;
	/**
	 * Connection settings taken from the command line and used for every incoming FTP session:
	 * the ssh2 server, the userid of the remote ssh user, the password that decrypts the key file
	 * and the path to the key file.
	 */
	static String hardcodedSsh2Server;
	static String hardcodedUserID;
	static String hardcodedPassword;
	static String hardcodedKeyfileLocation;

	
	/**
	 * Create a new anonymous FTP proxy to an SFTP server using publickey authentication
	 * 
	 * @param in
	 *            input stream to get FTP requests from the client
	 * @param out
	 *            output stream to put FTP responses to the client
	 */
	public AnonymousFTPToSFTPProxy(InputStream in, OutputStream out) {
		super(in, out, IDENTITY, true);
	}

	// need to override login because we don't ask the user for
	// a username and password because we log in, using publickey authentication
	public boolean login(String username, String password) {
		boolean validLogin;
		
		int port = 22;
		String ssh2Server = hardcodedSsh2Server;
		String ssh2User = hardcodedUserID;
		String keyfileLocation = hardcodedKeyfileLocation;
		String ssh2Password = hardcodedPassword;
		try {
			SSH2Preferences prefs = new SSH2Preferences();
			prefs.setPreference("log-level", "4");
			this.ssh2Socket = new Socket(ssh2Server, port);
			this.transport = new SSH2Transport(this.ssh2Socket, prefs, createSecureRandom());
			this.client = new SSH2SimpleClient(this.transport, ssh2User, keyfileLocation, ssh2Password);
			super.initSFTP(this.client.getConnection());
			validLogin = super.login(username, password);
		} catch (Exception ex) {
			validLogin = false;
			try {
				if (this.ssh2Socket != null) this.ssh2Socket.close();
			} catch (IOException ioex) {
			}
		}
		return validLogin;
	}

	// need to override quit because the sftp session is opened in login
	public void quit() {
		if (this.connection != null) super.quit();
		this.sftp.terminate();
	}

	// lazily create a secure random seeded from /dev/random (falling back to /dev/urandom)
	public SecureRandomAndPad createSecureRandom() {
		if (this.secureRandom==null) {
			RandomSeed seed = new RandomSeed("/dev/random", "/dev/urandom");
			byte[] seedBytes = seed.getBytesBlocking(20);
			this.secureRandom = new SecureRandomAndPad(new SecureRandom(seedBytes));
		}
		return this.secureRandom;
	}

	
	public static void main(String[] argv) {
		if (argv.length != 5) {
			System.out
					.println("usage: AnonymousFTPToSFTPProxy [<listen-address>[:<port>]] remoteSshServer remoteSshUserID localKeyFileLocation localKeyFilePassword");
			System.out.println("example: AnonymousFTPToSFTPProxy localhost:12345 remoteSshServer userid /home/userid/teltelio/identity passwordForIdentityFile");
			System.exit(1);
		}
		hardcodedSsh2Server = argv[1];
		hardcodedUserID = argv[2];
		hardcodedKeyfileLocation = argv[3];
		hardcodedPassword = argv[4];
		String listenAddr = "localhost";
		int listenPort = 12345;
		try {
			if (argv.length > 0) {
				listenAddr = argv[0];
				int colon = listenAddr.indexOf(':');
				if (colon != -1) {
					String port = listenAddr.substring(colon + 1);
					listenAddr = listenAddr.substring(0, colon);
					listenPort = Integer.parseInt(port);
				}
			}
			System.out.println("** AnonymousFTPToSFTPProxy listening on " + listenAddr + ":" + listenPort);
			System.out.println("** Anyone connecting to this server via anonymous ftp is now able to communicate *without any authentication* to the ssh server <"+hardcodedSsh2Server+"> with the userID <"+hardcodedUserID+">");
			ServerSocket listen = new ServerSocket(listenPort, 32, InetAddress.getByName(listenAddr));
			while (true) {
				Socket conn = listen.accept();
				System.err.println("accepted a connection <" + conn + ">");
				new AnonymousFTPToSFTPProxy(conn.getInputStream(), conn.getOutputStream());
				System.err.println("continuing to wait for a connection...");
			}
		} catch (Exception ex) {
			System.out.println("An error occured: " + ex.getMessage());
		}
	}
}
