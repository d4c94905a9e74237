package cn.com.ixvolio.spark.sdk.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Log;

import cn.com.ixvolio.spark.sdk.auth.SparkAuth;
import cn.com.ixvolio.spark.sdk.auth.SparkAuthListener;
import cn.com.ixvolio.spark.sdk.exception.SparkAuthException;
import cn.com.ixvolio.spark.sdk.utils.Utility;

/**
 * 调用sso接口的封装类。
 * 
 * 该类的主要作用如下：<br>
 * 1. 提供单点登录认证服务（非webview）。<br>
 * 2. 隐藏底层与Spark SSO客户端的调用细节，简化调用。<br>
 * 
 */
public class SsoHandler {

    /** SSO 客户端包名 */
    private static String ssoPackageName = "cn.com.ixvolio.spark.client";
    /**
     * The component is set explicitly, so the intent can only reach this class in this package.
     * validateAppSignatureForIntent then checks who actually signed that package.
     */
    private static String ssoActivityName = "cn.com.ixvolio.client.android.activity.login.LoginActivity";
    private ServiceConnection conn;
    private int mAuthActivityCode;

    /** 认证的监听器 */
    private SparkAuthListener mAuthDialogListener;
    /** 上下文 */
    private Activity mAuthActivity;
    private SparkAuth spark;

    /**
     * 构造函数
     * 
     * @param authActivity
     *            发起认证操作的Activity
     * @param auth
     *            认证类的实例
     * 
     */
    public SsoHandler(Activity authActivity, SparkAuth auth) {
        this.mAuthActivity = authActivity;
        this.spark = auth;
    }

    /**
     * 启动sso activity.
     * 
     * @param activity
     *            the Activity that is the context of this procedure.
     * @param applicationId
     *            the application's key.
     * @param permissions
     *            the requested scope, may be null.
     * @param activityCode
     *            the Activity result code.
     */
    private void startSingleSignOn(Activity activity, String applicationId,
            String permissions, int activityCode) {

        // The application package name is sent as packagename and is also the input from which
        // Utility.getSign derives key_hash.
        final String packageName = activity.getApplicationContext()
                .getPackageName();
        Intent intent = new Intent();
        intent.setClassName(ssoPackageName, ssoActivityName);
        intent.putExtra("appKey", applicationId);
        intent.putExtra("redirectUri", spark.getAuthInfo().getRedirectUrl());
        intent.putExtra("packagename", packageName);
        intent.putExtra(
                "key_hash",
                Utility.getSign(activity.getApplicationContext(),
                        packageName));
        // With null permissions the scope extra is left out entirely rather than sent as null.
        if (permissions != null) {
            intent.putExtra("scope", permissions);
        }

        // Checked before launching, so a package installed under the same name but signed with
        // another certificate is never started. Failure goes to the listener rather than being
        // thrown, which is why authorize sets the listener before calling here.
        if (!validateAppSignatureForIntent(activity, intent)) {
            mAuthDialogListener.onSparkException(new SparkAuthException("verify App Signature failure!!", "", ""));
            return;
        }

        // The activity can still be missing at launch time. That case is also reported through the
        // listener.
        try {
            activity.startActivityForResult(intent, activityCode);
        } catch (ActivityNotFoundException e) {
            mAuthDialogListener.onSparkException(new SparkAuthException("ActivityNotFoundException!!", "", ""));
        }

    }

    /**
     * Check Spark client and validate it's signature.
     * 
     * @param activity
     *            the Activity that is the context of this procedure.
     * @param intent
     *            the Intent used to start Spark client.
     * @return boolean - true if Spark client is valid, return false if Spark
     *         client is null or it's signature could not pass the validation.
     */
    public static boolean validateAppSignatureForIntent(Activity activity,
            Intent intent) {
        // Null means no installed activity matches the explicit component, typically because the
        // client is absent.
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(
                intent, 0);
        if (resolveInfo == null) {
            return false;
        }

        String packageName = resolveInfo.activityInfo.packageName;
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // A match on any one of the package's signatures is enough. toCharsString yields the
            // hex form that signString is compared against.
            for (Signature signature : packageInfo.signatures) {
                if (signString.equals(signature.toCharsString())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package removed between resolving and this lookup ends here and counts as failed
            // validation.
            Log.e("NameNotFoundException", "NameNotFoundException", e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * sso 签名字符串.
     */
    private static String signString = "308201e53082014ea0030201020204531590c7300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3134303330343038333732375a170d3434303232353038333732375a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d00308189028181008559c547e692c85d572b3063f88f2d3ea76c9d0c652897db5bb61316d81336ae857cfe4be49a3602fd1ecfdbe306c1f53b88d31d9aa7b357f65bac5a633a3827ae725fa96b47ca40d58d511f29a98044423b5492ff2759417d15d70c3f613343abf6ce09436bc05b2f9ca12e8e43fcbca3087277f79aaae41a369489da4992bd0203010001300d06092a864886f70d01010505000381810065a69a7c8bf58f61874d0168556cb2381e3e570dcbef677933e6168a9c5f0f042033b1add8e203eebd2268f529bc097a6c1c8389b62dad55aa425b4c4e747f18cd6617b9a19fd7234c8aa9839675aff531785fe90796aed33e6377c0fd5027e11981bd02d6367ae7c609130d5f3485848a0cf3f72eaf21c916b7d7a8f523280b";

    /**
     * 发起认证。该接口会启动基于单点登录的认证（非webview）。<br>
     * 
     * 认证结果会通过调用{@link SparkAuthListener#onComplete(android.os.Bundle)}通知监听器，
     * 授权失败会回调{@link SparkAuthListener#onSparkException}。
     * 
     * @param listener
     *            认证监听器
     */
    public void authorize(SparkAuthListener listener) {
        // 10086 is the default request code. The host Activity must pass results for it to
        // authorizeCallBack.
        authorize(10086, listener, null);
    }

    /**
     * 发起认证。该接口会启动基于单点登录的认证（非webview）。<br>
     * 
     * 认证结果会通过调用{@link SparkAuthListener#onComplete(android.os.Bundle)}通知监听器，
     * 授权失败会回调{@link SparkAuthListener#onSparkException}。
     * 
     * @param listener
     *            认证监听器
     * @param packageName
     *            the package name of other application that used to perform
     *            SSO.
     */
    public void authorize(SparkAuthListener listener, String packageName) {
        authorize(10086, listener, packageName);
    }

    /**
     * 调用sso activity进行认证
     * 
     * @param activityCode
     *            the Activity result code.
     * @param listener
     *            认证监听器
     * @param packageName
     */
    public void authorize(int activityCode, SparkAuthListener listener,
            String packageName) {
        // Stored so that authorizeCallBack can ignore unrelated results. A second authorize call
        // replaces both the code and the listener.
        mAuthActivityCode = activityCode;
        mAuthDialogListener = listener;

        startSingleSignOn(mAuthActivity, spark.getAuthInfo().getAppKey(),
                spark.getAuthInfo().getScope(), activityCode);

    }

    /**
     * 分发认证的结果到其注册到该的监听器。 该方法的作用是把认证界面所返回的认证结果分发给，
     * 通过{@link SsoHandler#authorize(SparkAuthListener)}注册的监听器。
     * 该方法必须在该类所对应的Activity中的
     * {@link Activity#onActivityResult(int, int, Intent)}
     * 方法中进行调用。
     * 
     * @param requestCode
     *            the request code.
     * @param resultCode
     *            the result code.
     * @param data
     *            认证界面所返回的认证结果。
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Results under other request codes are ignored, so one onActivityResult can serve several
        // callers. Result codes other than RESULT_OK and RESULT_CANCELED reach no listener method.
        if (requestCode == this.mAuthActivityCode) {
            // Spark Server accept the request
            if (resultCode == Activity.RESULT_OK) {
                /*
                 * 失败时：返回以下字段：
                 * error_code：返回码。
                 * error_description：错误描述。
                 */
                String error = data.getStringExtra("error_code");
                // error_code takes precedence, so a result carrying both error_code and code is
                // reported as a failure.
                if (error != null) { // 获取错误
                    String error_description = data.getStringExtra("error_description");
                    mAuthDialogListener.onSparkException(new SparkAuthException(error_description, error, error));
                    Log.d("authorize", "Login failed: " + error);

                } else {// 成功时：code
                    String code = data.getStringExtra("code");
                    if (code != null) {
                    	mAuthDialogListener.onComplete(data.getExtras());
                    } else { // 未取得code时改用普通认证
                        Log.d("authorize",
                                "Failed to receive access token by SSO");
                        // Without a code, authorization is retried through SparkAuth.authorize,
                        // and the same listener receives that outcome.
                        spark.authorize(mAuthDialogListener);
                    }
                }
            }else if (resultCode == Activity.RESULT_CANCELED) {
                /*
                 * 取消Login时，error_code：用户取消授权。
                 */
                if (data != null) {
                    Log.d("authorize", "Login canceled: " + data.getStringExtra("error_description"));
                    // A cancel that carries data is reported as an exception, with error_code used
                    // for both code arguments. Only a cancel without data calls onCancel.
                    mAuthDialogListener.onSparkException(new SparkAuthException(data
                            .getStringExtra("error_description"), data
                            .getStringExtra("error_code"),
                            data.getStringExtra("error_code")));
                } else {
                    Log.d("authorize", "Login canceled by user.");
                    mAuthDialogListener.onCancel();
                }
            }
        }
    }
    /**
     * 
     * 检查SSO客户端是否已安装
     * @param context
     *            上下文
	 * @return SSO客户端是否已安装
     */
    public boolean checkApkExist(Context context) {
		// Matching GET_UNINSTALLED_PACKAGES also finds a package removed with its data kept. A
		// true result therefore does not guarantee the client can be launched, and authorize still
		// validates it.
		if (ssoPackageName == null || "".equals(ssoPackageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(ssoPackageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
