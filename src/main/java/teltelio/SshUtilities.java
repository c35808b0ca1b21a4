package teltelio;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.sc.exceptions.InvalidResponse;
import be.syvora.sc.exceptions.NoSuchFeature;
import be.syvora.sc.exceptions.SmartCardReaderException;
import be.syvora.sc.exceptions.UnknownCardException;

import com.mindbright.security.publickey.RSAPublicKey;
import com.mindbright.security.x509.X509Certificate;
import com.mindbright.ssh2.SSH2Exception;
import com.mindbright.ssh2.SSH2KeyPairFile;
import com.mindbright.ssh2.SSH2PublicKeyFile;

import java.io.IOException;
import java.math.BigInteger;

public class SshUtilities{
	// smartcard access, opened once for the whole class
	private static BelpicCard belpicCard;
	static{
			try {
				belpicCard = new BelpicCard("teltelio");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
	// authentication certificate, read from the card on first use
	private static X509Certificate authenticationCertificate = null;
	

	/**
	 * convert the given certificate to a rsa public key, for internal teltelio use...
	 * 
	 * @see com.mindbright.security.publickey.RSAPublicKey
	 * @see com.mindbright.ssh2.SSH2Transport
	 * @param certbytes the encoded certificate
	 * @return the rsa public key
	 * @throws InvalidResponse
	 * @throws SmartCardReaderException
	 * @throws NoSuchFeature
	 * @throws UnknownCardException
	 */
	public static RSAPublicKey getTeltelioPublicKey(byte[] certbytes) throws InvalidResponse, SmartCardReaderException, NoSuchFeature, UnknownCardException{
		if(authenticationCertificate == null)authenticationCertificate = new X509Certificate(belpicCard.getAuthCertificateBytes());	
		X509Certificate certificate = authenticationCertificate;
		try{
			certificate = new X509Certificate(certbytes);
		}catch(Exception ex){ex.printStackTrace();}
		return (RSAPublicKey) certificate.getPublicKey();
	}


	
	
	/**
	 * to be used to create an authorized_keys file to drop onto a node that you wish to login to through ssh.
	 * 
	 * @see com.mindbright.ssh2.SSH2KeyPairFile
	 * @see com.mindbright.ssh2.SSH2PublicKeyFile
	 * @throws InvalidResponse
	 * @throws SmartCardReaderException
	 * @throws NoSuchFeature
	 * @throws UnknownCardException
	 * @throws SSH2Exception
	 * @throws IOException
	 */	
	public synchronized void ExtractPubSSHKey() throws IOException, SSH2Exception, UnknownCardException, InvalidResponse, NoSuchFeature, SmartCardReaderException{
		if(authenticationCertificate == null)authenticationCertificate = new X509Certificate(belpicCard.getAuthCertificateBytes());	
		RSAPublicKey     pubKey  = (RSAPublicKey) authenticationCertificate.getPublicKey();
		String    fileName      = "ssh2pubkey."+authenticationCertificate.getSerialNumber();
		String    passwd        = null;
		String    comment       = ""+authenticationCertificate;
		String    subject       = "";
		SSH2PublicKeyFile  pkif =
			new SSH2PublicKeyFile(pubKey, subject, comment);
		if(passwd == null || passwd.length() == 0) {
			subject = null;
			comment = null;
		}
		new SSH2KeyPairFile(null, subject, comment);
		String  pubKeyStr   = pkif.store(fileName + ".pub", false);
		System.out.println(pubKeyStr);
	}
	
	
	/**
	 * Returns the public key of the smartcard's authentication certificate as a string,
	 * with the certificate's subject as comment, without writing a file.
	 * @return		    The public key string
	 * @throws IOException
	 * @throws SSH2Exception
	 * @throws NoSuchFeature
	 * @throws UnknownCardException
	 * @throws InvalidResponse
	 * @throws SmartCardReaderException
	 */
	synchronized String fetchPubSSHKey() throws IOException, SSH2Exception, NoSuchFeature, UnknownCardException, InvalidResponse, SmartCardReaderException{
		if(authenticationCertificate == null)authenticationCertificate = new X509Certificate(belpicCard.getAuthCertificateBytes());	
		RSAPublicKey     pubKey  = (RSAPublicKey) authenticationCertificate.getPublicKey();
		String    comment       = ""+authenticationCertificate.getSubjectDN();
		String    subject       = "";
		SSH2PublicKeyFile  pkif =
			new SSH2PublicKeyFile(pubKey, subject, comment);
		return pkif.store(false);
	}
	
	
	/**
	 * 
	 * @return		    The subject of the authentication certificate stored in your smartcard
	 * @throws IOException
	 * @throws SSH2Exception
	 * @throws UnknownCardException
	 * @throws InvalidResponse
	 * @throws NoSuchFeature
	 * @throws SmartCardReaderException
	 */
	synchronized String fetchCardHolderData()throws IOException, SSH2Exception, UnknownCardException, InvalidResponse, NoSuchFeature, SmartCardReaderException{
		if(authenticationCertificate == null)authenticationCertificate = new X509Certificate(belpicCard.getAuthCertificateBytes());	
		return authenticationCertificate.getSubjectDN();
	}
	
	
	/**
	 * to be used to create an authorized_keys file to drop onto a node that you wish to login to through ssh,
	 * from a hex encoded rsa modulus and exponent.
	 * 
	 * @see com.mindbright.ssh2.SSH2KeyPairFile
	 * @see com.mindbright.ssh2.SSH2PublicKeyFile
	 * @throws InvalidResponse
	 * @throws SmartCardReaderException
	 * @throws UnknownCardException
	 * @throws SSH2Exception
	 * @throws IOException
	 *
	 */ 
	public synchronized void ProducePubSSHKey(String filename, String hexmodulus, String hexexponent) throws IOException, SSH2Exception, UnknownCardException, InvalidResponse, SmartCardReaderException{
		RSAPublicKey     pubKey  = new RSAPublicKey(new BigInteger(hexmodulus,16), new BigInteger(hexexponent,16));
		String    passwd        = null;
		String    comment       = "";
		String    subject       = "";
		SSH2PublicKeyFile  pkif =
			new SSH2PublicKeyFile(pubKey, subject, comment);
		if(passwd == null || passwd.length() == 0) {
			subject = null;
			comment = null;
		}
		new SSH2KeyPairFile(null, subject, comment);
		String  pubKeyStr   = pkif.store(filename+".pub", false);
		System.out.println(pubKeyStr);
	}

}
