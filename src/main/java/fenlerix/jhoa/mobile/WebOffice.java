/*
 * Loads the URL passed in the launching intent's "url" extra into a WebView with JavaScript
 * enabled and caching off. A progress dialog covers the load and closes when a page finishes
 * loading. The back key steps back through the page history while there is any; the top back
 * button closes the screen.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.widget.CustomProgressDialog;

public class WebOffice extends Activity {

	private Button ButBackHome;
	private String url ;
	
	private CustomProgressDialog progressDialogLogIn;

    // 属性部分
	private WebView webview ;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			//返回buttonbutBackHome
			case R.id.ButBack:
				WebOffice.this.finish();
				break;
			}
		}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weboffice);
		
	    ButBackHome = (Button)findViewById(R.id.ButBack);
        ButBackHome.setOnClickListener(onClickListener);
        //无网络连接
        if(!NetworkUtils.isConnected(this)){
        	// This is only a warning; the dialog still opens and loading still starts.
        	Toast.makeText(WebOffice.this, "网络异常", Toast.LENGTH_SHORT).show();
        }
        progressDialogLogIn = CustomProgressDialog.createDialog(this);
		progressDialogLogIn.setMessage("正在加载中,请稍后...");
		progressDialogLogIn.setCancelable(true);
		progressDialogLogIn.show();
        
        SysExitUtil.AddActivity(this);
		
	    url = getIntent().getStringExtra("url");
	    webview = (WebView)findViewById(R.id.webview);
	    
	    webview.requestFocus();
	    
	    webview.getSettings().setJavaScriptEnabled(true);
	    
	    // Registers the object returned by getHtmlObject under the name "ShouCangObj", which page
	    // scripts use to reach it.
	    webview.addJavascriptInterface(getHtmlObject(), "ShouCangObj");
	    
	    webview.setWebViewClient(new WebViewClient() {

	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		// onPageFinished runs for every page that finishes loading, including later
	    		// navigations, so the dialog is closed only if it is still showing.
	    		if(progressDialogLogIn != null && progressDialogLogIn.isShowing()){
	    			progressDialogLogIn.dismiss();
	    		}
	    	}
	    });
	    
		// No caching, plus clearing the cache and history before loading, means each open fetches
		// fresh content and back navigation starts at this page.
		webview.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);
		webview.clearCache(true);
		webview.clearHistory();
		webview.loadUrl(url);
	}
	
	/**
	 * 按返回键时，网页可后退则后退，否则按默认处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = true;
		// Returning true after goBack consumes the key so the activity stays open; otherwise the
		// default handling closes it on back.
		if((keyCode == KeyEvent.KEYCODE_BACK)
				&&  webview.canGoBack()
			){
			webview.goBack(); 
			f = true;
		} else {
			f = super.onKeyDown(keyCode, event);
		}
		return f;
	}
	
	/**
	 * 收藏
	 * @return
	 */
	private Object getHtmlObject() {
		return new Object() {
			public void getContent(String content) {

			}

		};
	}
}
