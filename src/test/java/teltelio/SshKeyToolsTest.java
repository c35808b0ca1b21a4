/*
 * Shares one card copy across all tests through a static temporary folder set up once. Key lines
 * produced by the tools are parsed with sshd's PublicKeyEntry and compared with the keys in the
 * card's certificate files.
 */
package teltelio;

import static cardreader.SampleCard.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cardreader.SampleCard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SSH-key tools on a copy of the sample card; the key lines are read back as OpenSSH reads them.
 */
class SshKeyToolsTest {

	@TempDir
	static Path dir;

	static Path card;

	@BeforeAll
	static void insertCard() throws Exception {
		card = SampleCard.insert(dir.resolve("card"));
	}

	@Test
	void convertsAnExponentAndModulus() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
		Path output = dir.resolve("converted");
		// The exponent and modulus are passed as hex, and the program is expected to write the key
		// line to the output name plus .pub.
		run("teltelio.ConvertPublicKeyToSSHKeyFormat", "", output.toString(), key.getPublicExponent().toString(16), key.getModulus().toString(16));
		assertEquals(key, keyOf(Files.readString(Paths.get(output + ".pub"))));
	}

	@Test
	void extractsTheCardsKey() throws Exception {
		X509Certificate certificate = certificate("DF00/5038");
		// The file goes to the working directory, named after the certificate's serial number, and
		// is deleted in finally.
		Path written = Paths.get("ssh2pubkey." + certificate.getSerialNumber() + ".pub");
		try {
			String printed = run("teltelio.ExtractPublicSSHKeyFromSmartcard", "");
			String line = Files.readString(written);
			assertTrue(printed.startsWith(line));
			// The key line must end with the certificate's subject name and a newline.
			assertTrue(line.endsWith(" " + certificate.getSubjectX500Principal() + "\n"));
			assertEquals(certificate.getPublicKey(), keyOf(line));
		} finally {
			Files.deleteIfExists(written);
		}
	}

	@Test
	void appletShowsTheCardholderAndKey() throws Exception {
		X509Certificate certificate = certificate("DF00/5038");
		assertEquals(certificate.getSubjectX500Principal().toString(), ExtractPublicSshKeyFromSmartcardApplet.cardholder);
		assertEquals(certificate.getPublicKey(), keyOf(ExtractPublicSshKeyFromSmartcardApplet.pubkey));
	}

	@Test
	void signsOnTheCard() throws Exception {
		byte[] data = "signed on the card".getBytes();
		InputStream in = System.in;
		// With no console, askPin reads the PIN from System.in, which is restored afterwards.
		System.setIn(new ByteArrayInputStream("1234\n".getBytes()));
		Signature smartcard = new RSAWithSHA1Smartcard();
		byte[] signature;
		try {
			// No private key is given; the signature must still verify against the certificate of
			// DF00/5038, which proves it was made with the card's authentication key.
			smartcard.initSign(null);
			smartcard.update(data);
			signature = smartcard.sign();
		} finally {
			System.setIn(in);
		}
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(certificate("DF00/5038"));
		verifier.update(data);
		assertTrue(verifier.verify(signature));
	}

	@Test
	void givesTheKeyOfTheCertificateGiven() throws Exception {
		RSAPublicKey caKey = (RSAPublicKey) certificate("DF00/503A").getPublicKey();
		// Only the moduli are compared.
		assertEquals(caKey.getModulus(), SshUtilities.getTeltelioPublicKey(Files.readAllBytes(card.resolve("DF00/503A"))).getModulus());
	}

	private static X509Certificate certificate(String cardFile) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(card.resolve(cardFile)));
	}

	private static java.security.PublicKey keyOf(String authorizedKeysLine) throws Exception {
		return PublicKeyEntry.parsePublicKeyEntry(authorizedKeysLine.strip()).resolvePublicKey(null, null, null);
	}
}
