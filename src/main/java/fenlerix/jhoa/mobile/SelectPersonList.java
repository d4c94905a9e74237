/*
 * Shows the recipients currently selected in the MyApp application object and offers picking by
 * group or by search. The list is redrawn on create and when the group picker returns. OK raises
 * Constants.IsOkSelectPerson before closing, so the calling screen can tell a confirmed choice
 * from a plain back press.
 */
package fenlerix.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.MyApp;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 添加收件人：按群组选择或查找，选中的收件人放在MyApp中交回写便笺界面
 */
public class SelectPersonList extends BaseActivity {

	private ListView listview_person;
	/**
	 * The application object holds the shared selection that the pickers change and this screen
	 * only reads.
	 */
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectpersonlist);
		SysExitUtil.AddActivity(this);
		myApp = (MyApp) getApplication();
		listview_person = (ListView) findViewById(R.id.listview_person);
		findViewById(R.id.LinXZQZ).setOnClickListener(mOnClickListener);
		findViewById(R.id.LinXZKJ).setOnClickListener(mOnClickListener);
		findViewById(R.id.LinOk).setOnClickListener(mOnClickListener);
		showUsers();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinXZQZ:// 按群组选择
				startActivityForResult(new Intent(SelectPersonList.this, SelPersonAct.class), 1);
				break;
			case R.id.LinXZKJ:// 查找收件人
				// Started without a result, so returning from search does not redraw the list
				// here.
				startActivity(new Intent(SelectPersonList.this, SearchPersonAct.class));
				break;
			case R.id.LinOk:
				// Set only on OK; leaving any other way leaves the flag unchanged.
				Constants.IsOkSelectPerson = true;
				finish();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws for any request and result code, including a cancelled pick.
		showUsers();
	}

	// 显示已选的收件人
	private void showUsers() {
		List<String> names = new ArrayList<String>();
		for (User u : myApp.getSelectedUsers()) {
			names.add(u.getDisplayName());
		}
		// A new adapter is built each time, so the list always mirrors getSelectedUsers() at the
		// moment of the call.
		listview_person.setAdapter(new ArrayAdapter<String>(this, R.layout.selectpersonitem, names));
	}
}
