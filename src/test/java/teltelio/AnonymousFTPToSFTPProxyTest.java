/*
 * Serves a temporary home folder over SFTP from an Apache MINA sshd server on localhost port 22
 * that accepts one newly generated RSA key. It then runs the proxy's main on a free port and
 * drives it with raw FTP commands. login, send and transfer share the replies and requests fields,
 * so login must run first. The test checks listing, download, upload and QUIT, then expects a
 * failed login after the static hardcodedPassword is changed.
 */
package teltelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The proxy, started by its main, in front of an SSH server (Apache MINA sshd) on port 22 of
 * localhost, driven by FTP commands as an FTP client sends them.
 */
class AnonymousFTPToSFTPProxyTest {

	@TempDir
	Path dir;

	BufferedReader replies;
	OutputStream requests;

	@Test
	void listsDownloadsAndUploadsOverSftp() throws Exception {
		Path home = Files.createDirectory(dir.resolve("home"));
		Files.writeString(home.resolve("hello.txt"), "hello from sftp");
		KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		// The private key is written encrypted with the passphrase secret, the same string the
		// proxy gets as its fifth argument.
		key.writePrivateKey(dir.resolve("identity").toString(), "secret".getBytes());
		key.writePublicKey(dir.resolve("authorized_keys").toString(), "tester");
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		sshd.setPort(22);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(dir.resolve("authorized_keys")));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		// SFTP paths resolve inside home, so hello.txt and uploaded.txt are read and checked
		// there.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home));
		sshd.start();
		int port;
		// Opening and closing a socket on port 0 yields a port the system had free, which the
		// proxy then binds.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String[] args = {"localhost:" + port, "localhost", "tester", dir.resolve("identity").toString(), "secret"};
		// A daemon thread, so a proxy still running when the test ends does not keep the JVM
		// alive.
		Thread proxy = new Thread(() -> AnonymousFTPToSFTPProxy.main(args));
		proxy.setDaemon(true);
		proxy.start();
		try {
			login(port, "230");
			assertTrue(transfer("LIST", null).contains("hello.txt"));
			assertEquals("hello from sftp", transfer("RETR hello.txt", null));
			transfer("STOR uploaded.txt", "hello from ftp");
			assertEquals("hello from ftp", Files.readString(home.resolve("uploaded.txt")));
			assertTrue(send("QUIT").startsWith("221"));

			// The second login opens a new control connection and replaces the replies and
			// requests fields.
			AnonymousFTPToSFTPProxy.hardcodedPassword = "wrong";
			login(port, "530");
		} finally {
			sshd.stop();
		}
	}

	private void login(int port, String expected) throws Exception {
		Socket control = null;
		// The proxy starts on another thread, so the connection is retried every 100 ms: 51 tries,
		// about five seconds, before the last failure is rethrown.
		for (int tries = 0; control == null; tries++) {
			try {
				control = new Socket("localhost", port);
			} catch (IOException ex) {
				if (tries == 50) throw ex;
				Thread.sleep(100);
			}
		}
		replies = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
		requests = control.getOutputStream();
		assertTrue(replies.readLine().startsWith("220"));
		assertTrue(send("USER anonymous").startsWith("331"));
		assertTrue(send("PASS guest").startsWith(expected));
	}

	/** PASV, then the command over the data connection: returns what came, or sends the upload. */
	private String transfer(String command, String upload) throws Exception {
		String pasv = send("PASV");
		// The PASV reply lists six numbers in parentheses. The last two give the data port as p1 *
		// 256 + p2; for example, 19,137 gives 5001. The host numbers are ignored in favour of
		// localhost.
		String[] numbers = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
		try (Socket data = new Socket("localhost", Integer.parseInt(numbers[4]) * 256 + Integer.parseInt(numbers[5]))) {
			assertTrue(send(command).startsWith("150"));
			String received = "";
			if (upload == null) {
				received = new String(data.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			} else {
				data.getOutputStream().write(upload.getBytes(StandardCharsets.UTF_8));
			}
			// Closing the data socket first marks the end of an upload; only then is the 226
			// completion reply read.
			data.close();
			assertTrue(replies.readLine().startsWith("226"));
			return received;
		}
	}

	private String send(String request) throws IOException {
		requests.write((request + "\r\n").getBytes(StandardCharsets.UTF_8));
		requests.flush();
		return replies.readLine();
	}
}
