// Stand-in for the Spark SSO client app's VerifyActivity (PkiAgent.veify): checks "signature" over "plainText"
// with the public key of "certvalue" and answers "result" (true when the signature is valid).
package cn.com.ixvolio.client.android.activity.pki;

import java.security.Signature;

import android.content.Intent;
import android.util.Base64;

public class VerifyActivity extends PkiActivity {

	@Override
	protected Intent answer(Intent request) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(certificate(request.getStringExtra("certvalue")).getPublicKey());
		signature.update(request.getStringExtra("plainText").getBytes("UTF-8"));
		return new Intent().putExtra("result", signature.verify(Base64.decode(request.getStringExtra("signature"), Base64.DEFAULT)));
	}
}
