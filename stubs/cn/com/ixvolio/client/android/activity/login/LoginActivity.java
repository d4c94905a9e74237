// Stand-in for the Spark SSO client app (package cn.com.ixvolio.spark.client), its authorization screen
// cn.com.ixvolio.client.android.activity.login.LoginActivity that SsoHandler starts for a result: it shows
// which app asks, and answers RESULT_OK with an authorization "code" when the user allows, or RESULT_CANCELED
// with error_code/error_description when the user refuses.
package cn.com.ixvolio.client.android.activity.login;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {

	public static final int ID_ALLOW = 1;
	public static final int ID_REFUSE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tip = new TextView(this);
		tip.setText("应用 " + getIntent().getStringExtra("packagename") + "（" + getIntent().getStringExtra("appKey") + "）申请使用您的帐号登录");
		layout.addView(tip);
		layout.addView(button(ID_ALLOW, "授权"));
		layout.addView(button(ID_REFUSE, "拒绝"));
		setContentView(layout);
	}

	private Button button(int id, String text) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(onClickListener);
		return button;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent data = new Intent();
			if (v.getId() == ID_ALLOW) {
				data.putExtra("code", UUID.randomUUID().toString().replace("-", ""));
				setResult(RESULT_OK, data);
			} else {
				data.putExtra("error_code", "21330");
				data.putExtra("error_description", "用户拒绝授权");
				setResult(RESULT_CANCELED, data);
			}
			finish();
		}
	};
}
