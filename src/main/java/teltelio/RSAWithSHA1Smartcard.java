/*
 * Sets up RSAWithAnySmartcard with "SHA1" through a no-argument constructor.
 */
package teltelio;

public class RSAWithSHA1Smartcard extends RSAWithAnySmartcard{

	public RSAWithSHA1Smartcard(){
		super("SHA1");
	}
}
