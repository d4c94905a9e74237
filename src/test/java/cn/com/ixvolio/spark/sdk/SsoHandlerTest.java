package cn.com.ixvolio.spark.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.ixvolio.client.android.activity.login.LoginActivity;
import cn.com.ixvolio.spark.sdk.auth.SparkAuth;
import cn.com.ixvolio.spark.sdk.auth.SparkAuthListener;
import cn.com.ixvolio.spark.sdk.exception.SparkAuthException;
import cn.com.ixvolio.spark.sdk.sso.SsoHandler;

/** SSO 认证：SsoHandler 经 Intent 启动 SSO 客户端替身，结果经宿主的 onActivityResult 交给监听器 */
@RunWith(RobolectricTestRunner.class)
public class SsoHandlerTest
{
	/** 宿主界面：按 SDK 的要求在 onActivityResult 中调 authorizeCallBack */
	public static class Host extends Activity
	{
		SsoHandler handler;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			handler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private Host host;
	private String result;

	private final SparkAuthListener listener = new SparkAuthListener()
	{
		public void onComplete(Bundle values)
		{
			result = "code " + values.getString("code");
		}

		public void onSparkException(SparkAuthException e)
		{
			result = "exception " + e.getMessage() + " " + e.getErrorCode();
		}

		public void onCancel()
		{
			result = "cancel";
		}
	};

	@Before
	public void setUp()
	{
		host = Robolectric.buildActivity(Host.class).setup().get();
		// Set after the activity is built, so onActivityResult forwards results to this handler.
		host.handler = new SsoHandler(host, new SparkAuth("100238", "http://127.0.0.1/callback", "all"));
	}

	@Test
	public void authorizeEndsWithTheCode() throws Exception
	{
		SparkClient.install(host);
		host.handler.authorize(listener);
		SparkClient.answer(host, LoginActivity.ID_ALLOW);
		// A granted login yields a 32-digit lowercase hex authorization code.
		assertTrue(result, result.matches("code [0-9a-f]{32}"));
	}

	@Test
	public void refusalEndsInSparkException() throws Exception
	{
		SparkClient.install(host);
		host.handler.authorize(listener);
		SparkClient.answer(host, LoginActivity.ID_REFUSE);
		// Refusal arrives through onSparkException with code 21330, not through onCancel.
		assertEquals("exception 用户拒绝授权 21330", result);
	}

	@Test
	public void absentClientFailsTheSignatureCheck()
	{
		// Without the client, authorize fails the signature check at once and starts nothing.
		assertFalse(host.handler.checkApkExist(host));
		host.handler.authorize(listener);
		assertEquals("exception verify App Signature failure!! ", result);
		SparkClient.install(host);
		assertTrue(host.handler.checkApkExist(host));
	}

	@Test
	public void resultCases()
	{
		SparkClient.install(host);
		host.handler.authorize(listener);
		// 客户端返回错误码
		host.handler.authorizeCallBack(10086, Activity.RESULT_OK, new Intent().putExtra("error_code", "21327").putExtra("error_description", "令牌过期"));
		assertEquals("exception 令牌过期 21327", result);
		// 只有错误码，没有错误描述
		result = null;
		host.handler.authorizeCallBack(10086, Activity.RESULT_OK, new Intent().putExtra("error_code", "21327"));
		// A missing description shows up as the text null.
		assertEquals("exception null 21327", result);
		// 既无 code 也无错误：改用普通认证
		host.handler.authorizeCallBack(10086, Activity.RESULT_OK, new Intent());
		// The message ends in a space because the error code is empty.
		assertEquals("exception 未取得授权码 ", result);
		// 用户返回，没有数据
		host.handler.authorizeCallBack(10086, Activity.RESULT_CANCELED, null);
		assertEquals("cancel", result);
		// 别的请求码不理会
		result = null;
		host.handler.authorizeCallBack(1, Activity.RESULT_CANCELED, null);
		assertEquals(null, result);
	}
}
