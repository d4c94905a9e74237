package cn.com.ixvolio.spark.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import cn.com.ixvolio.spark.sdk.sso.SsoHandler;

/** 测试用：把 SSO 客户端替身装到设备上，并让它回答宿主界面发出的请求 */
public class SparkClient
{
	static final String PACKAGE = "cn.com.ixvolio.spark.client";

	/** 以 SsoHandler 认可的签名安装客户端及其各界面 */
	public static void install(Activity host)
	{
		// Reads SsoHandler's signString, so the client carries exactly the signature the SDK
		// checks.
		install(host, new Signature((String) ReflectionHelpers.getStaticField(SsoHandler.class, "signString")));
	}

	/** 以给定签名安装客户端及其各界面 */
	public static void install(Activity host, Signature signature)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.signatures = new Signature[] { signature };
		// Each name becomes a class under the client's activity package. answer loads it by that
		// name, so it must be on the test classpath.
		String[] names = { "login.LoginActivity", "pki.EncryptActivity", "pki.DecryptActivity", "pki.SignatureActivity",
				"pki.VerifyActivity", "pki.ParseCertificateActivity" };
		info.activities = new ActivityInfo[names.length];
		for (int i = 0; i < names.length; i++)
		{
			ActivityInfo a = new ActivityInfo();
			a.packageName = PACKAGE;
			a.name = "cn.com.ixvolio.client.android.activity." + names[i];
			a.applicationInfo = info.applicationInfo;
			info.activities[i] = a;
		}
		// Registering the package lets signature checks and intent resolution find the client.
		shadowOf(host.getPackageManager()).installPackage(info);
	}

	/** 运行宿主最近启动的客户端界面，clickId 非 0 时点该按钮，再把它的结果交回宿主的 onActivityResult */
	public static void answer(Activity host, int clickId) throws Exception
	{
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The client activity is built with the host's own intent, so it sees the same extras.
		Activity client = Robolectric.buildActivity(type, request.intent).setup().get();
		if (clickId != 0)
		{
			client.findViewById(clickId).performClick();
		}
		// The client's result code and intent go back to the host's onActivityResult.
		shadowOf(host).receiveResult(request.intent, shadowOf(client).getResultCode(), shadowOf(client).getResultIntent());
	}
}
