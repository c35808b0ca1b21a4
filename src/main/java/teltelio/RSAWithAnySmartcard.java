package teltelio;

import be.syvora.sc.engine.BelpicCard;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * RSA signature made on the eID card with its authentication key: update() digests the data,
 * sign() has the card sign that digest, the PIN asked on the console. verify() checks in software
 * with the key given to initVerify. The key given to initSign is not used: it stays on the card.
 */
public class RSAWithAnySmartcard extends Signature{
	private final String digestName;
	private MessageDigest digest;
	private Signature verifier;
	private BelpicCard belpicCard;

	public RSAWithAnySmartcard(String digestName){
		super(digestName+"withRSA");
		this.digestName = digestName;
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException{
		try{
			if(belpicCard == null)belpicCard = new BelpicCard("teltelio");
			digest = MessageDigest.getInstance(digestName);
		}catch(Exception ex){throw new InvalidKeyException("The smartcard cannot sign", ex);}
		verifier = null;
	}

	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException{
		try{
			verifier = Signature.getInstance(digestName+"withRSA");
		}catch(NoSuchAlgorithmException ex){throw new InvalidKeyException(ex);}
		verifier.initVerify(publicKey);
	}

	protected void engineUpdate(byte b) throws SignatureException{
		engineUpdate(new byte[]{b}, 0, 1);
	}

	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException{
		if(verifier != null)verifier.update(b, off, len);
		else digest.update(b, off, len);
	}

	protected byte[] engineSign() throws SignatureException{
		try{
			return belpicCard.generateAuthenticationSignature(digest.digest());
		}catch(Exception ex){throw new SignatureException("The smartcard did not sign", ex);}
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException{
		return verifier.verify(sigBytes);
	}

	protected void engineSetParameter(String param, Object value){
		throw new InvalidParameterException("No parameters");
	}

	protected Object engineGetParameter(String param){
		throw new InvalidParameterException("No parameters");
	}
}
