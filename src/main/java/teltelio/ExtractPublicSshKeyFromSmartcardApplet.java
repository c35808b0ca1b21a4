/*
 * Shows the cardholder's name and the card's RSA public key, formatted for an SSH authorized_keys
 * file, in an applet text area ready to copy.
 */
package teltelio;

import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExtractPublicSshKeyFromSmartcardApplet extends JApplet{
	static String pubkey = "An error occurred while reading out the key from your smartcard...";
	static String cardholder = "An error occurred while reading out the cardholder information...";
	static{
		try{
			SshUtilities scs = new SshUtilities();
			cardholder = scs.fetchCardHolderData();
			pubkey = scs.fetchPubSSHKey();
		}catch(Exception ex){ex.printStackTrace();}
	}
	JTextArea textWindow = new JTextArea(10,70);
	/**
	 * Built from the static fields when the applet is created.
	 */
	String text = "The public authentication key of <"+cardholder+"> is:\n\n======= start copying from here =======\n"+pubkey+"======= stop here =======\n";

	public void init(){
		Container cp = getContentPane();
		cp.add(new JLabel("Cardholder's rsa public key formatted for ~/.ssh/authorized_keys"));
		cp.setLayout(new FlowLayout());
	    textWindow.setLineWrap(true);
		cp.add(new JScrollPane(textWindow));
		textWindow.append(text);
	}
}
