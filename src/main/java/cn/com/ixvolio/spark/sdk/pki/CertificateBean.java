/*
 * Holds a certificate's descriptive fields as plain strings, with getters and setters and a
 * toString that joins them in a fixed order; it implements Serializable.
 */
package cn.com.ixvolio.spark.sdk.pki;

import java.io.Serializable;

public class CertificateBean implements Serializable {

	private String subject;
	private String issuer;
	/**
	 * The hex and decimal serials are set separately; nothing here keeps them consistent with each
	 * other.
	 */
	private String hexSerial;
	private String decSerial;
	/**
	 * Validity bounds are kept as text; no date parsing or range check happens here.
	 */
	private String notBefore;
	private String notAfter;
	private String fingerprint;
	private String publicKeyAlgo;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getHexSerial() {
		return hexSerial;
	}

	public void setHexSerial(String hexSerial) {
		this.hexSerial = hexSerial;
	}

	public String getDecSerial() {
		return decSerial;
	}

	public void setDecSerial(String decSerial) {
		this.decSerial = decSerial;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public String getPublicKeyAlgo() {
		return publicKeyAlgo;
	}

	public void setPublicKeyAlgo(String publicKeyAlgo) {
		this.publicKeyAlgo = publicKeyAlgo;
	}

	@Override
	public String toString() {
		// Each field is written as name:value; in the order of the appends below, and unset fields
		// print as null, e.g. with only subject set to A the result starts
		// subject:A;issuer:null;hexSerial:null; and ends publicKeyAlgo:null;.
		StringBuffer buffer = new StringBuffer();

		buffer.append("subject:" + subject + ";");
		buffer.append("issuer:" + issuer + ";");
		buffer.append("hexSerial:" + hexSerial + ";");
		buffer.append("decSerial:" + decSerial + ";");
		buffer.append("notBefore:" + notBefore + ";");
		buffer.append("notAfter:" + notAfter + ";");
		buffer.append("fingerprint:" + fingerprint + ";");
		buffer.append("publicKeyAlgo:" + publicKeyAlgo + ";");

		return buffer.toString();
	}
}
