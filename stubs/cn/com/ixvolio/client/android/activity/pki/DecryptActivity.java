// Stand-in for the Spark SSO client app's DecryptActivity (PkiAgent.decrypt): decrypts "ciphertext" with the
// device user's private key and answers "plainText".
package cn.com.ixvolio.client.android.activity.pki;

import javax.crypto.Cipher;

import android.content.Intent;
import android.util.Base64;

public class DecryptActivity extends PkiActivity {

	@Override
	protected Intent answer(Intent request) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey());
		byte[] data = cipher.doFinal(Base64.decode(request.getStringExtra("ciphertext"), Base64.DEFAULT));
		return new Intent().putExtra("plainText", new String(data, "UTF-8"));
	}
}
