/*
 * Menu screen with a back button and two entries that open the common group list or the personal
 * group list. One listener class serves all three views by switching on the clicked view's id. The
 * back button only finishes this activity.
 */
package fenlerix.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 群组Activity
 * 公共群组和个人群组
 */
public class GroupList extends BaseActivity {
	// 上方的返回按钮
	private Button Imgback;
	//公共群组或个人群组
	private LinearLayout LinCommonGroup, LinPersonGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grouplist);
		SysExitUtil.AddActivity(this);  //压入Activity,添加到管理类,方便关闭
		//获得各个控件实例，并设置事件
		Imgback = (Button) findViewById(R.id.Imgback);
		// Each view gets its own listener instance; the listener holds no state, so sharing one
		// would behave the same.
		Imgback.setOnClickListener(new LinOnClickListener());
		
		LinCommonGroup = (LinearLayout) findViewById(R.id.LinCommonGroup);
		LinCommonGroup.setOnClickListener(new LinOnClickListener());
		LinPersonGroup = (LinearLayout) findViewById(R.id.LinPersonGroup);
		LinPersonGroup.setOnClickListener(new LinOnClickListener());
	}

	//设置事件响应
	private class LinOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// An id not matched by any case is ignored.
			switch (v.getId()) {
			//返回按钮
			case R.id.Imgback:
				GroupList.this.finish();
				break;
			//公共群组
			case R.id.LinCommonGroup:
				// 跳转到共用群组
				Intent intent = new Intent(GroupList.this,
						CommonGroupList.class);
				GroupList.this.startActivity(intent);
				break;
			//个人群组
			case R.id.LinPersonGroup:
				// 跳转到个人群组
				Intent intent1 = new Intent(GroupList.this,
						PersonGroupList.class);
				GroupList.this.startActivity(intent1);
				break;
			}
		}
	};
}
