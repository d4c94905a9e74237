package cn.com.ixvolio.spark.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.Signature;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.ixvolio.spark.sdk.pki.CertificateBean;
import cn.com.ixvolio.spark.sdk.pki.PkiAgent;

/** PKI：PkiAgent 经 Intent 请 SSO 客户端替身加解密、签名验签、解析证书，结果回到调用者（FragmentActivity，请求码限 16 位）的 onActivityResult */
@RunWith(RobolectricTestRunner.class)
public class PkiAgentTest
{
	/**
	 * Keeps only the latest result. Each answer overwrites it, so the tests read it right after
	 * each SparkClient.answer.
	 */
	public static class Host extends FragmentActivity
	{
		int requestCode;
		int resultCode;
		Intent data;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	private Host host;
	private PkiAgent agent;

	@Before
	public void setUp()
	{
		host = Robolectric.buildActivity(Host.class).setup().get();
		// Installs the client with the accepted signature, so each agent call starts one of its
		// activities.
		SparkClient.install(host);
		agent = new PkiAgent(host);
	}

	@Test
	public void encryptThenDecrypt() throws Exception
	{
		agent.encrypt("会议改在周五");
		// Click id 0 presses nothing; the client's own result is passed back.
		SparkClient.answer(host, 0);
		assertEquals(PkiAgent.ENCRYPT_REQUEST_CODE, host.requestCode);
		String ciphertext = host.data.getStringExtra("ciphertext");
		// The returned ciphertext goes back into decrypt, so the round trip must give back the
		// exact plain text.
		agent.decrypt(ciphertext);
		SparkClient.answer(host, 0);
		assertEquals(PkiAgent.DECRYPT_REQUEST_CODE, host.requestCode);
		assertEquals("会议改在周五", host.data.getStringExtra("plainText"));
	}

	@Test
	public void signVerifyAndParse() throws Exception
	{
		agent.signature("同意");
		SparkClient.answer(host, 0);
		assertEquals(PkiAgent.SIGNATURE_REQUEST_CODE, host.requestCode);
		String signature = host.data.getStringExtra("signature");
		String cert = host.data.getStringExtra("certvalue");
		// The signature and certificate from the signing step are fed to verification.
		agent.veify("同意", signature, cert);
		SparkClient.answer(host, 0);
		assertEquals(PkiAgent.VERIFY_REQUEST_CODE, host.requestCode);
		assertTrue(host.data.getBooleanExtra("result", false));
		// 改过的原文验签不过
		agent.veify("不同意", signature, cert);
		SparkClient.answer(host, 0);
		assertFalse(host.data.getBooleanExtra("result", true));
		agent.parse(cert);
		SparkClient.answer(host, 0);
		assertEquals(PkiAgent.PARSE_CERTIFICATE_REQUEST_CODE, host.requestCode);
		CertificateBean bean = (CertificateBean) host.data.getSerializableExtra("certificate");
		assertEquals("CN=zhangsan,OU=Spark,O=Jinhong,C=CN", bean.getSubject());
		assertEquals("1a2b3c4d", bean.getHexSerial());
		assertEquals("RSA", bean.getPublicKeyAlgo());
	}

	@Test
	public void clientSignedByAnotherKeyGetsNothing()
	{
		// With any other signature the agent refuses to start the client. It throws
		// ActivityNotFoundException and queues nothing.
		SparkClient.install(host, new Signature("3082"));
		try
		{
			agent.encrypt("会议改在周五");
			fail();
		}
		catch (ActivityNotFoundException e)
		{
			assertNull(shadowOf(host).getNextStartedActivityForResult());
		}
	}

	@Test
	public void failedOperationIsCanceled() throws Exception
	{
		// Input the client cannot decrypt ends in RESULT_CANCELED with an error description, not
		// in an exception.
		agent.decrypt("bm90IGEgY2lwaGVydGV4dA==");
		SparkClient.answer(host, 0);
		assertEquals(Activity.RESULT_CANCELED, host.resultCode);
		assertTrue(host.data.getStringExtra("error_description").startsWith("操作失败"));
	}
}
