/*
 * Activity that shows a web page. It registers itself with SysExitUtil, shows the TITLE extra in
 * the header, finishes when the back bar is tapped, and loads the LOADURL extra in a WebView with
 * JavaScript enabled.
 */
package fenlerix.jhoa.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 轻应用网页：extra LOADURL 为地址，TITLE 为标题
 */
public class LoadInternetWebView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadinternetwebview);
		SysExitUtil.AddActivity(this);
		((TextView) findViewById(R.id.webTitle)).setText(getIntent().getStringExtra("TITLE"));
		findViewById(R.id.LinTopBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView loadwebview = (WebView) findViewById(R.id.loadwebview);
		loadwebview.getSettings().setJavaScriptEnabled(true);
		loadwebview.getSettings().setDefaultTextEncodingName("UTF-8");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		loadwebview.setWebViewClient(new WebViewClient());
		loadwebview.loadUrl(getIntent().getStringExtra("LOADURL"));
	}
}
