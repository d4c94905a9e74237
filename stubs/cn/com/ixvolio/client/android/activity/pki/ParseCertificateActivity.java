// Stand-in for the Spark SSO client app's ParseCertificateActivity (PkiAgent.parse): reads the X.509
// certificate in "certvalue" and answers its fields as the SDK's CertificateBean in "certificate".
package cn.com.ixvolio.client.android.activity.pki;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import android.content.Intent;

import cn.com.ixvolio.spark.sdk.pki.CertificateBean;

public class ParseCertificateActivity extends PkiActivity {

	@Override
	protected Intent answer(Intent request) throws Exception {
		X509Certificate cert = certificate(request.getStringExtra("certvalue"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder fingerprint = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
			fingerprint.append(String.format("%02X", b));
		}
		CertificateBean bean = new CertificateBean();
		bean.setSubject(cert.getSubjectX500Principal().getName());
		bean.setIssuer(cert.getIssuerX500Principal().getName());
		bean.setHexSerial(cert.getSerialNumber().toString(16));
		bean.setDecSerial(cert.getSerialNumber().toString());
		bean.setNotBefore(format.format(cert.getNotBefore()));
		bean.setNotAfter(format.format(cert.getNotAfter()));
		bean.setFingerprint(fingerprint.toString());
		bean.setPublicKeyAlgo(cert.getPublicKey().getAlgorithm());
		return new Intent().putExtra("certificate", bean);
	}
}
