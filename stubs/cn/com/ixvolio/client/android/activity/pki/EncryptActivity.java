// Stand-in for the Spark SSO client app's EncryptActivity (PkiAgent.encrypt): encrypts "plainText" with the
// public key of the device user's certificate and answers "ciphertext" (Base64 of RSA/PKCS#1).
package cn.com.ixvolio.client.android.activity.pki;

import javax.crypto.Cipher;

import android.content.Intent;
import android.util.Base64;

public class EncryptActivity extends PkiActivity {

	@Override
	protected Intent answer(Intent request) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, certificate(CERT).getPublicKey());
		byte[] data = cipher.doFinal(request.getStringExtra("plainText").getBytes("UTF-8"));
		return new Intent().putExtra("ciphertext", Base64.encodeToString(data, Base64.NO_WRAP));
	}
}
