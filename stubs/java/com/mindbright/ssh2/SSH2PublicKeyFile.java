/*
 * Stand-in for MindTerm's SSH2PublicKeyFile (no registry serves MindTerm), with the members that
 * teltelio calls: an RSA public key as an OpenSSH authorized_keys line.
 */
package com.mindbright.ssh2;

import com.mindbright.security.publickey.RSAPublicKey;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class SSH2PublicKeyFile {
	private final RSAPublicKey key;
	private final String comment;

	/**
	 * @param subject not part of the OpenSSH form
	 */
	public SSH2PublicKeyFile(RSAPublicKey key, String subject, String comment) {
		this.key = key;
		this.comment = comment;
	}

	/**
	 * Writes the key line to the file and returns it.
	 *
	 * @param sshComFormat false: the OpenSSH form, the only one written
	 */
	public String store(String fileName, boolean sshComFormat) throws IOException {
		String line = store(sshComFormat);
		Files.writeString(Paths.get(fileName), line);
		return line;
	}

	/**
	 * Returns the key line, <code>ssh-rsa &lt;base64 of the RFC 4253 key blob&gt; &lt;comment&gt;</code> and a newline.
	 *
	 * @param sshComFormat false: the OpenSSH form, the only one written
	 */
	public String store(boolean sshComFormat) {
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(blob)) {
			byte[] type = "ssh-rsa".getBytes(StandardCharsets.US_ASCII);
			out.writeInt(type.length);
			out.write(type);
			for (BigInteger mpint : new BigInteger[] {key.getPublicExponent(), key.getModulus()}) {
				byte[] bytes = mpint.toByteArray();
				out.writeInt(bytes.length);
				out.write(bytes);
			}
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		return "ssh-rsa " + Base64.getEncoder().encodeToString(blob.toByteArray()) + (comment == null || comment.isEmpty() ? "" : " " + comment) + "\n";
	}
}
