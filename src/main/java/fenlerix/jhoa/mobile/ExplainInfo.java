/*
 * Shows a web page from Constants.WEB_SERVICE_URLEXPLAIN in a WebView, with a progress dialog
 * covering the wait. onCreate first registers the activity with SysExitUtil and wires the top back
 * bar to finish the screen. It then shows the dialog, turns on JavaScript, sets no-cache mode and
 * clears cache and history before loading. Because of that order, each opening fetches the page
 * fresh, and the page-finished callback closes the dialog.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.widget.CustomProgressDialog;

/**
 * 说明书
 */
public class ExplainInfo extends Activity
{
	private WebView mWebView;
	private Handler mHandler = new Handler();
	private LinearLayout LinTopBack;
	/**
	 * Shown before the load starts and dismissed by the WebViewClient, so it stays up until the
	 * first page finishes or the user cancels it with back.
	 */
	private CustomProgressDialog progressDialogLogIn = null;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explaininfo);
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new ImageClickListener());
		 //数据加载中数据显示到ProgressDialog中
		progressDialogLogIn = CustomProgressDialog.createDialog(this);
	    progressDialogLogIn.setMessage("正在加载中,请稍后...");
	    progressDialogLogIn.setCancelable(true); // 按返回键是否取消
        progressDialogLogIn.show();
        SysExitUtil.AddActivity(this);  //压入Activity,添加到管理类,方便关闭
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.requestFocus();
		mWebView.getSettings().setJavaScriptEnabled(true); // 支持js脚本
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条覆盖在内容上
		//设置页面装载结束时，去掉进度条
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The user may already have cancelled the dialog with back, so it is dismissed
				// only while still showing.
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()){
					progressDialogLogIn.dismiss();
				}
			}});
		// Cache mode and clearing are set before loadUrl so this load skips any cached copy of the
		// page.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 缓存模式
		mWebView.clearCache(true); // 清除缓存
		mWebView.clearHistory();
		mWebView.loadUrl(Constants.WEB_SERVICE_URLEXPLAIN); //提取url
		
	}
	
	  /**
	    * 点击事件
	    */
	private class ImageClickListener implements OnClickListener{

		public void onClick(View v)
		{
			switch (v.getId()) 
			{
			// Only LinTopBack gets this listener, so the default branch is never reached here.
			case R.id.LinTopBack: // 返回
				ExplainInfo.this.finish();
				break;
			default:
				break;
			}
		}
	   }
}
