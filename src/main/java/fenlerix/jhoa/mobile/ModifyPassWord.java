/*
 * Screen that lets the user change their password by entering the current password, a new one and
 * a confirmation. The submit handler first checks that the new password is non-empty and matches
 * the confirmation. It then passes the stored user name and both passwords to
 * ModifyPassWord_Factory.UpdateUserPassword. A single listener class serves both the back and
 * submit buttons.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fenlerix.jhoa.factory.ModifyPassWord_Factory;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;

public class ModifyPassWord extends Activity{

	private EditText currentPassword;
	private EditText newPassword;
	private EditText affirmPassword;
	private Button imgBack;
	private Button Imgsubmit;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modifypassword);
		SysExitUtil.AddActivity(this);
		currentPassword = (EditText) this.findViewById(R.id.currentPassword);
		newPassword = (EditText) this.findViewById(R.id.newPassword);
		affirmPassword = (EditText) this.findViewById(R.id.affirmPassword);
		imgBack = (Button) this.findViewById(R.id.Imgback);
		imgBack.setOnClickListener(new ImageClickListener());
		Imgsubmit = (Button) this.findViewById(R.id.Imgsubmit);
		Imgsubmit.setOnClickListener(new ImageClickListener());
	}
	/**
	 * Dispatches on the clicked view's id, so views other than the two buttons fall through to
	 * default and do nothing.
	 */
	private class ImageClickListener implements View.OnClickListener {
		@Override
        public void onClick(View v) {
			switch (v.getId()) {
				case R.id.Imgback:
					finish();
					break;
				case R.id.Imgsubmit:
					// Only the new password is checked for emptiness, so an empty current password
					// is still sent.
					if (!newPassword.getText().toString().equals("")) {
						if (newPassword.getText().toString().equals(affirmPassword.getText().toString())) {
							// The user name is read under key "userName" with an empty default,
							// and the update call runs directly inside the click handler.
							String retResult = ModifyPassWord_Factory.UpdateUserPassword(SpUtils.getString(ModifyPassWord.this, "userName", ""), currentPassword.getText().toString(), newPassword.getText().toString());
							// Only the exact string "1" counts as success; null or any other
							// result shows the failure toast and keeps this screen open.
							if ("1".equals(retResult)) {
								Toast.makeText(ModifyPassWord.this, "修改成功", Toast.LENGTH_SHORT).show();
								finish();
							}
							else {
								Toast.makeText(ModifyPassWord.this, "修改失败", Toast.LENGTH_SHORT).show();
							}
							
						}
						else {
							Toast.makeText(ModifyPassWord.this, "密码输入不一致", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(ModifyPassWord.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
