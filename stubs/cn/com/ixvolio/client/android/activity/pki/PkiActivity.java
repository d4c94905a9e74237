// Stand-in for the Spark SSO client app (package cn.com.ixvolio.spark.client): the common part of its PKI
// screens that PkiAgent starts for a result. It holds the device user's certificate and RSA private key and
// answers RESULT_OK with the result extras, or RESULT_CANCELED with error_description when the operation fails.
package cn.com.ixvolio.client.android.activity.pki;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

public abstract class PkiActivity extends Activity {

	/** 本机用户的证书（Base64 DER） */
	public static final String CERT = "@CERT@";
	/** 本机用户的私钥（Base64 PKCS#8） */
	private static final String KEY = "@KEY@";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setResult(RESULT_OK, answer(getIntent()));
		} catch (Exception e) {
			setResult(RESULT_CANCELED, new Intent().putExtra("error_description", "操作失败：" + e));
		}
		finish();
	}

	protected abstract Intent answer(Intent request) throws Exception;

	protected static X509Certificate certificate(String certValue) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(certValue, Base64.DEFAULT)));
	}

	protected static PrivateKey privateKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(KEY, Base64.DEFAULT)));
	}
}
