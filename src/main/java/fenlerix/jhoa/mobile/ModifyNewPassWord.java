/*
 * Opens the password-change web page for the stored user name in a WebView and closes when
 * navigation reaches the success page. A progress dialog covers the load until onPageFinished, and
 * onDestroy dismisses it if still showing.
 */
package fenlerix.jhoa.mobile;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.widget.CustomProgressDialog;

public class ModifyNewPassWord extends BaseActivity {

	private LinearLayout LinTopBack;
	private WebView webview;
	private TextView tip;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordwebview);
		SysExitUtil.AddActivity(this);

		// Being offline only shows a toast; the page load still goes ahead.
		if (!NetworkUtils.isConnected(ModifyNewPassWord.this))
			Toast.makeText(ModifyNewPassWord.this, "网络异常", Toast.LENGTH_SHORT).show();
		progressDialog = CustomProgressDialog.createDialog(ModifyNewPassWord.this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(onClickListener);

		tip = (TextView) findViewById(R.id.tip);
		tip.setVisibility(View.GONE);

		webview = (WebView) findViewById(R.id.webview);
		webview.requestFocus();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 判断是否是修改成功页面
				if (url.contains("successmodifypass.do")) {
					Toast.makeText(ModifyNewPassWord.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				return true;
			}

		});
		// The account is escaped with Uri.encode before joining the query, so "a b" is sent as
		// "a%20b".
		String AccountString = SpUtils.getString(ModifyNewPassWord.this, "userName", "");
		// 打开网页
		webview.loadUrl("http://" + Constants.HOST_AD + "/adperson/ModifyPassword.aspx?account="
				+ Uri.encode(AccountString));
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinTopBack:
				ModifyNewPassWord.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches defer to the default handling, so Back closes the screen rather than
		// stepping back in the WebView history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
