/*
 * Stand-in for MindTerm's X509Certificate (no registry serves MindTerm), with the members that
 * teltelio calls: the JDK parses the certificate.
 */
package com.mindbright.security.x509;

import com.mindbright.security.publickey.RSAPublicKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509Certificate {
	private final java.security.cert.X509Certificate certificate;

	public X509Certificate(byte[] der) {
		try {
			certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (CertificateException ex) {
			throw new IllegalArgumentException("Not an X.509 certificate", ex);
		}
	}

	public RSAPublicKey getPublicKey() {
		java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey) certificate.getPublicKey();
		return new RSAPublicKey(key.getModulus(), key.getPublicExponent());
	}

	public BigInteger getSerialNumber() {
		return certificate.getSerialNumber();
	}

	public String getSubjectDN() {
		return certificate.getSubjectX500Principal().toString();
	}

	public String toString() {
		return getSubjectDN();
	}
}
