/*
 * Screen for creating a personal group from a typed name. On the add button it wraps the name, the
 * creator's display name and the creator's guid (both read from SpUtils preferences) into a
 * one-item XML string and sends it with the stored exchangeId through
 * GroupFactory.AddPersonalGroup. A result of "1" closes the screen and posts
 * PersonGroupList.REFRESH to that list's static handler so it reloads; any other result only shows
 * a toast.
 */
package fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.GroupFactory;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;

public class AddMyGroup extends BaseActivity {

	private EditText EtGroupName;
	private LinearLayout LinTopBack;
	private LinearLayout LinAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmygroup);
		SysExitUtil.AddActivity(this);
		EtGroupName = (EditText) findViewById(R.id.EtGroupName);

		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new ImageClickListener());
		LinAdd = (LinearLayout) findViewById(R.id.LinAdd);
		LinAdd.setOnClickListener(new ImageClickListener());
	}

	private class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.LinTopBack:
				AddMyGroup.this.finish();
				break;
			case R.id.LinAdd:
				// Only the exact empty string is rejected, so a name made only of spaces is still
				// sent.
				if (EtGroupName.getText().toString().equals("")) {
					Toast.makeText(AddMyGroup.this, "群组名称不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					String userXml = "<root>";
					// the group name is user input and is escaped for the XML attribute
					userXml += "<item groupName=\""
							+ TextUtils.htmlEncode(EtGroupName.getText().toString())
							+ "\"";
					// Missing preference values fall back to "", which sends an empty attribute
					// rather than failing.
					userXml += " creator=\""
							+ TextUtils.htmlEncode(SpUtils.getString(AddMyGroup.this, "displayName",
									"")) + "\" ";
					userXml += " creatorguid=\""
							+ TextUtils.htmlEncode(SpUtils.getString(AddMyGroup.this, "adGuid", ""))
							+ "\"/>";
					userXml += "</root>";
					// The call runs on the click handler's thread and its string result decides
					// the outcome before anything else happens.
					String retResult = GroupFactory.AddPersonalGroup(userXml,
							SpUtils.getString(AddMyGroup.this, "exchangeId", ""));
					// Comparing from the literal side means a null result counts as failure
					// instead of throwing.
					if ("1".equals(retResult)) {
						Toast.makeText(AddMyGroup.this, "添加成功",
								Toast.LENGTH_SHORT).show();
						AddMyGroup.this.finish();
						// The group list is told to refresh after this screen finishes, so the new
						// group appears when the list is shown again.
						Message msg = new Message();
						msg.what = PersonGroupList.REFRESH;
						PersonGroupList.Activity_EntityActivity.handler
								.sendMessage(msg);
					} else {
						Toast.makeText(AddMyGroup.this, "添加失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}

	}
}
