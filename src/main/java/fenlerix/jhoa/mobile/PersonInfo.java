/*
 * Shows the logged-in user's display name, department and account, each read from preferences with
 * an empty default, and closes on the back bar.
 */
package fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 个人信息：登录用户的姓名、部门和账号
 */
public class PersonInfo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personinfo);
		SysExitUtil.AddActivity(this);
		((TextView) findViewById(R.id.user_Name)).setText("姓名：" + SpUtils.getString(this, "displayName", ""));
		((TextView) findViewById(R.id.userDepartment)).setText("部门：" + SpUtils.getString(this, "depart", ""));
		((TextView) findViewById(R.id.userName)).setText("账号：" + SpUtils.getString(this, "userName", ""));
		// A missing preference shows only the label, e.g. "部门：".
		findViewById(R.id.LinTopBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
