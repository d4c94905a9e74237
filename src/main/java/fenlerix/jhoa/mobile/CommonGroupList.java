/*
 * Shows the shared (public) groups and lets the user make one of them their default common group.
 * onCreate reads adGuid and exchangeId from preferences, wires the back button and list clicks,
 * then requests the group list. The web-service callback does not touch views; it hands the raw
 * result to the handler as a SET_STATUS message, and the handler parses it into dataSet and builds
 * the list adapter. Item clicks use dataSet, which is filled before the adapter is set, so a row
 * can only be tapped once dataSet exists.
 */
package fenlerix.jhoa.mobile;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
 * 公共群组：列表，设为默认常用组
 */
public class CommonGroupList extends BaseActivity {
	private static final int SET_STATUS = 1;// 组数据请求反馈
	private ListView groupList;
	private Button imgBack;
	private String adGuid;
	private String exchageId;
	/**
	 * Parsed groups in the same order as the adapter's name list, so a list position indexes
	 * straight into it; null until the first response is handled.
	 */
	private DataSet<GroupBean> dataSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commongrouplist);
		SysExitUtil.AddActivity(this);
		adGuid = SpUtils.getString(this, "adGuid", "");
		exchageId = SpUtils.getString(this, "exchangeId", "");

		imgBack = (Button) findViewById(R.id.Imgback);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonGroupList.this.finish();
			}
		});
		groupList = (ListView) findViewById(R.id.commongroupitem_list);
		// 点击设为默认常用组，公共组按名称提交
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid for dataSet because the adapter's names were built from
				// dataSet.getList() in order.
				final GroupBean group = dataSet.get(position);
				new AlertDialog.Builder(CommonGroupList.this).setTitle("默认常用组")
						.setMessage("将" + group.getName() + "添加为默认常用组？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Called directly inside the dialog's click handler; the group is
								// submitted by name, and only the string "1" counts as success.
								String ret = GroupFactory.AddDefaultCommonGroup(adGuid, group.getName(), exchageId);
								if ("1".equals(ret)) {
									Toast.makeText(CommonGroupList.this, "添加成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(CommonGroupList.this, "添加失败", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		// The result may arrive off the main thread, so it is wrapped in a Message instead of
		// updating the list here.
		GroupFactory.GetCommonGroups(exchageId, new WebService.Callback() {
			@Override
			public void handle(String result) {
				Message msg = new Message();
				msg.what = SET_STATUS;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SET_STATUS) {
				// A null result or the literal string "anyType" is reported as a data error, and
				// the current list is left as it is.
				if (msg.obj == null || msg.obj.equals("anyType")) {
					Toast.makeText(CommonGroupList.this, "数据异常", Toast.LENGTH_SHORT).show();
					return;
				}
				dataSet = GroupFactory.parseGroup((String) msg.obj);
				// A failed parse becomes an empty set, so the loop and size check below still run
				// and the "no data" toast is shown.
				if (dataSet == null)
					dataSet = new DataSet<GroupBean>();
				List<String> names = new ArrayList<String>();
				for (GroupBean group : dataSet.getList())
					names.add(group.getName());
				groupList.setAdapter(new ArrayAdapter<String>(CommonGroupList.this,
						R.layout.commongroupitem, R.id.Group_Name, names));
				if (dataSet.size() == 0)
					Toast.makeText(CommonGroupList.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
