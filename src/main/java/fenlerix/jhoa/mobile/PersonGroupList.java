/*
 * Lists the user's personal groups, opens a group's members on tap, deletes a group on long press
 * and opens the new-group screen. All loading goes through the handler: REFRESH calls
 * GetPersonalGroups, whose callback posts the raw result back as SET_STATUS, and SET_STATUS parses
 * it into dataSet and rebuilds the adapter. onCreate and a successful delete both send REFRESH,
 * and because the handler and the static instance field are public, REFRESH can also be sent from
 * outside this class.
 */
package fenlerix.jhoa.mobile;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.GroupFactory;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.webservice.WebService;

/**
 * 个人群组：列表、查看成员、删除、新建
 */
public class PersonGroupList extends BaseActivity {
	/**
	 * Message code that starts a fresh fetch of the group list; public so it can be sent along
	 * with the public handler.
	 */
	public static final int REFRESH = 300;// 刷新
	private static final int SET_STATUS = 1;// 组数据请求反馈
	/**
	 * Set to the latest instance in onCreate and never cleared here.
	 */
	public static PersonGroupList Activity_EntityActivity = null;
	private ListView groupList;
	private Button imgBack;
	private LinearLayout LinAdd;
	private String adGuid;
	private String exchageId;
	/**
	 * Parsed groups in adapter order; list positions index into it directly.
	 */
	private DataSet<GroupBean> dataSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persongrouplist);
		SysExitUtil.AddActivity(this);
		// Assigned before any loading starts, so the instance can be reached as soon as onCreate
		// runs.
		Activity_EntityActivity = this;
		adGuid = SpUtils.getString(this, "adGuid", "");
		exchageId = SpUtils.getString(this, "exchangeId", "");

		imgBack = (Button) findViewById(R.id.Imgback);
		imgBack.setOnClickListener(new ImageClickListener());
		LinAdd = (LinearLayout) findViewById(R.id.LinAdd);
		LinAdd.setOnClickListener(new ImageClickListener());
		groupList = (ListView) findViewById(R.id.persongroupitem_list);
		// 点击查看群组成员
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupBean group = dataSet.get(position);
				Intent intent = new Intent(PersonGroupList.this, GroupPersonList.class);
				intent.putExtra("gname", group.getName());
				intent.putExtra("gguid", group.getGuid());
				intent.putExtra("gtype", group.getType());
				startActivity(intent);
			}
		});
		// 长按删除群组
		groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Looked up by position, which matches dataSet because the adapter's names were
				// built from it in order.
				final GroupBean group = dataSet.get(position);
				new AlertDialog.Builder(PersonGroupList.this).setTitle("删除群组")
						.setMessage("确定删除群组" + group.getName() + "吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Who performed the delete, sent as XML; with display name "A" and
								// adGuid "g1" it reads <root><item operator="A"
								// operatorguid="g1"/></root>.
								String operatorXml = "<root><item operator=\""
										+ SpUtils.getString(PersonGroupList.this, "displayName", "")
										+ "\" operatorguid=\"" + adGuid + "\"/></root>";
								// Called directly in the click handler; only the string "1" counts
								// as success.
								String ret = GroupFactory.DeletePersonalGroupList(group.getGuid(), exchageId, operatorXml);
								if ("1".equals(ret)) {
									Toast.makeText(PersonGroupList.this, "删除成功", Toast.LENGTH_SHORT).show();
									// A successful delete reloads the whole list from the server
									// rather than removing the row locally.
									handler.sendEmptyMessage(REFRESH);
								} else {
									Toast.makeText(PersonGroupList.this, "删除失败", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		});
		// Queued, not run at once, so the first fetch starts after onCreate has finished.
		handler.sendEmptyMessage(REFRESH);
	}

	/**
	 * The field initializer runs at construction on the main thread, so the handler exists before
	 * onCreate and its messages are handled on the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_STATUS:
				// A null result or the string "anyType" is shown as a data error, and the current
				// list is kept.
				if (msg.obj == null || msg.obj.equals("anyType")) {
					Toast.makeText(PersonGroupList.this, "数据异常", Toast.LENGTH_SHORT).show();
					break;
				}
				dataSet = GroupFactory.parseGroup((String) msg.obj);
				// An unparseable result becomes an empty set, so the "no data" toast still
				// appears.
				if (dataSet == null)
					dataSet = new DataSet<GroupBean>();
				List<String> names = new ArrayList<String>();
				for (GroupBean group : dataSet.getList())
					names.add(group.getName());
				groupList.setAdapter(new ArrayAdapter<String>(PersonGroupList.this,
						R.layout.persongroupitem, R.id.Group_Name, names));
				if (dataSet.size() == 0)
					Toast.makeText(PersonGroupList.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			case REFRESH:
				// The callback may run off the main thread, so it posts SET_STATUS instead of
				// touching views.
				GroupFactory.GetPersonalGroups(adGuid, exchageId, new WebService.Callback() {
					@Override
					public void handle(String result) {
						Message msg_ = new Message();
						msg_.what = SET_STATUS;
						msg_.obj = result;
						handler.sendMessage(msg_);
					}
				});
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Imgback:
				PersonGroupList.this.finish();
				break;
			case R.id.LinAdd:
				// Nothing is refreshed here on return; the list only reloads when a REFRESH
				// message arrives.
				startActivity(new Intent(PersonGroupList.this, AddMyGroup.class));
				break;
			}
		}
	}
}
