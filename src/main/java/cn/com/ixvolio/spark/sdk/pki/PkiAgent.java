/*
 * Sends PKI operations (encrypt, decrypt, sign, verify, certificate parsing) to activities of the
 * SSO client package through explicit intents. Each public method puts its input into named
 * extras, then hands the intent to the private launcher. The launcher checks the target package's
 * signature before starting it. Results reach the host activity's onActivityResult, tagged with
 * one of the request codes below.
 */
package cn.com.ixvolio.spark.sdk.pki;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import cn.com.ixvolio.spark.sdk.sso.SsoHandler;

public class PkiAgent {

	/**
	 * Each operation has its own request code, so the host's onActivityResult can tell which
	 * operation a returned result belongs to.
	 */
	public static final int VERIFY_REQUEST_CODE = 55555;
	public static final int PARSE_CERTIFICATE_REQUEST_CODE = 7777;
	public static final int ENCRYPT_REQUEST_CODE = 8888;
	public static final int DECRYPT_REQUEST_CODE = 9999;
	public static final int SIGNATURE_REQUEST_CODE = 51684;

	/**
	 * sso包名
	 */
	private static String ssoPackageName = "cn.com.ixvolio.spark.client";
	/**
	 * 签名
	 */
	private static String signatureActivity = "cn.com.ixvolio.client.android.activity.pki.SignatureActivity";
	/**
	 * 验证
	 */
	private static String verifyActivity = "cn.com.ixvolio.client.android.activity.pki.VerifyActivity";
	/**
	 * 解析证书
	 */
	private static String parseCertificateActivity = "cn.com.ixvolio.client.android.activity.pki.ParseCertificateActivity";
	/**
	 * 加密
	 */
	private static String encryptActivity = "cn.com.ixvolio.client.android.activity.pki.EncryptActivity";
	/**
	 * 解密
	 */
	private static String decryptActivity = "cn.com.ixvolio.client.android.activity.pki.DecryptActivity";

	/**
	 * The host activity resolves and checks the target, starts it, and receives its result.
	 */
	private Activity activity;

	public PkiAgent(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * A target is rejected if the intent resolves to no activity or if none of the resolved
	 * package's signatures match the expected one.
	 */
	private void startActivityForResult(Intent intent, int requestCode) {
		if (!SsoHandler.validateAppSignatureForIntent(activity, intent)) {
			// Throws the unchecked exception that a missing activity also raises, so callers of
			// each operation can handle both cases with one catch.
			throw new ActivityNotFoundException("verify App Signature failure!!");
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public void encrypt(String cleartext) {
		Intent intent = new Intent();
		intent.setClassName(ssoPackageName, encryptActivity);
		intent.putExtra("plainText", cleartext);
		intent.putExtra("key_hash", "key_hash");
		intent.putExtra("packagename", activity.getPackageName());
		startActivityForResult(intent, ENCRYPT_REQUEST_CODE);
	}

	public void decrypt(String ciphertext) {
		Intent intent = new Intent();
		intent.setClassName(ssoPackageName, decryptActivity);
		intent.putExtra("ciphertext", ciphertext);
		intent.putExtra("key_hash", "key_hash");
		intent.putExtra("packagename", activity.getPackageName());
		startActivityForResult(intent, DECRYPT_REQUEST_CODE);
	}

	public void signature(String plainText) {
		Intent intent = new Intent();
		intent.setClassName(ssoPackageName, signatureActivity);
		intent.putExtra("plainText", plainText);
		intent.putExtra("key_hash", "key_hash");
		intent.putExtra("packagename", activity.getPackageName());
		startActivityForResult(intent, SIGNATURE_REQUEST_CODE);

	}

	/**
	 * Unlike encrypt, decrypt and signature, this sends no caller package name extra; parse omits
	 * it as well.
	 */
	public void veify(String plainText, String signature, String certValue) {
		Intent intent = new Intent();
		intent.setClassName(ssoPackageName, verifyActivity);
		intent.putExtra("plainText", plainText);
		intent.putExtra("signature", signature);
		intent.putExtra("certvalue", certValue);
		intent.putExtra("key_hash", "key_hash");
		startActivityForResult(intent, VERIFY_REQUEST_CODE);

	}

	public void parse(String certValue) {
		Intent intent = new Intent();
		intent.setClassName(ssoPackageName, parseCertificateActivity);
		intent.putExtra("certvalue", certValue);
		intent.putExtra("key_hash", "key_hash");
		startActivityForResult(intent, PARSE_CERTIFICATE_REQUEST_CODE);
	}
}
