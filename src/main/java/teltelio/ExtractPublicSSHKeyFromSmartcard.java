/*
 * Prints the smartcard's authentication public key in SSH format and saves it to a .pub file.
 */
package teltelio;

public class ExtractPublicSSHKeyFromSmartcard {
	public static void main(String[] args) {
		try{
			SshUtilities scs = new SshUtilities();
			scs.ExtractPubSSHKey();
		}catch(Exception ex){ex.printStackTrace();}
	}
}
