// Stand-in for the Spark SSO client app's SignatureActivity (PkiAgent.signature): signs "plainText" with the
// device user's private key (SHA1withRSA) and answers "signature" (Base64) and the signer's "certvalue".
package cn.com.ixvolio.client.android.activity.pki;

import java.security.Signature;

import android.content.Intent;
import android.util.Base64;

public class SignatureActivity extends PkiActivity {

	@Override
	protected Intent answer(Intent request) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(privateKey());
		signature.update(request.getStringExtra("plainText").getBytes("UTF-8"));
		return new Intent().putExtra("signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)).putExtra("certvalue", CERT);
	}
}
