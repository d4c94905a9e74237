/*
 * Screen for adding an opinion to a flow document. It reads the flow guid and the sender from the
 * launching intent. On send, it builds a small XML block describing the current user and device
 * and passes it, with the opinion text, to FlowopinionFactory. On a "1" result it restarts the
 * detail screen so that the new opinion shows.
 */
package fenlerix.jhoa.mobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.FlowopinionFactory;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.SpUtils;

/**
 * 流程文档添加意见
 */
public class ReplyActivity extends BaseActivity {
	private LinearLayout LinTopBack, LinSend; // 返回、提交
	private EditText replyTxt; // 意见
	private String flowGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		// The flow guid from the launching intent is passed unchanged to the insert call.
		flowGuid = getIntent().getStringExtra("flowGuid");
		((TextView) findViewById(R.id.reply_tip)).setText("发送人：" + getIntent().getStringExtra("sender"));
		replyTxt = (EditText) findViewById(R.id.reply_txt);
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new ImageClickListener());
		LinSend = (LinearLayout) findViewById(R.id.LinSend);
		LinSend.setOnClickListener(new ImageClickListener());
	}

	private class ImageClickListener implements OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinTopBack: // 返回
				finish();
				break;
			case R.id.LinSend: // 提交意见
				String opinion = replyTxt.getText().toString();
				// Only an exactly empty string is rejected, so whitespace-only text is still sent.
				if ("".equals(opinion)) {
					Toast.makeText(ReplyActivity.this, "意见不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// The user guid and name come from the adGuid and displayName preferences and are
				// empty strings if unset; the device name comes from Constants.mobileName.
				String userXml = "<root>";
				userXml += "<userguid>" + SpUtils.getString(ReplyActivity.this, "adGuid", "") + "</userguid>";
				userXml += "<username>" + SpUtils.getString(ReplyActivity.this, "displayName", "") + "</username>";
				userXml += "<devicename>" + Constants.mobileName + "</devicename>";
				userXml += "</root>";
				// The result is compared with the string "1", so any other value, including null,
				// is reported as a failure.
				if ("1".equals(FlowopinionFactory.InsertFlowOpinion(flowGuid, opinion, userXml))) {
					Toast.makeText(ReplyActivity.this, "添加意见成功", Toast.LENGTH_SHORT).show();
					// 重新打开详情，显示新意见
					DBJDetailActivity detail = DBJDetailActivity.DBJDetailActivity_EntityActivity;
					// The detail screen's own intent is kept, that screen is finished, and it is
					// started again with the same intent so it reloads with the new opinion. This
					// requires DBJDetailActivity's static instance to be set.
					Intent intent = detail.getIntent();
					detail.finish();
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(ReplyActivity.this, "添加意见失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
