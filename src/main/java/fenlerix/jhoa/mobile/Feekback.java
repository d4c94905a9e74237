/*
 * Lets the user type feedback and submit it. onCreate reads the stored display name and guid,
 * forces the soft keyboard visible, and wires the back bar and send bar to one shared listener.
 * Send rejects empty text, then calls LogFactory.SubmitFeedback inside the click handler and uses
 * its returned string at once. Only a "1" reply counts as success and closes the screen; any other
 * reply keeps the text so the user can retry.
 */
package fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.LogFactory;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 提交反馈意见的Activity
 */
public class Feekback extends BaseActivity {
	private LinearLayout LinTopBack; //返回
	private EditText FeedbackContent; //反馈内容
	private LinearLayout LinSend; //提交
	private String userName; //登录用户名
	private String userGuid; //guid
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// Together with requestFocus on the content box, this lets the user type as soon as the
		// screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		SysExitUtil.AddActivity(this);  //压入Activity,添加到管理类,方便关闭
		// Both values default to "" and are never checked, so a submit still goes out with blank
		// name and guid if nothing was saved.
		userName = SpUtils.getString(Feekback.this, "displayName", "");
		userGuid=SpUtils.getString(Feekback.this, "adGuid", "");
		initView();
	}
	
	private void initView()
	{
		//设置返回事件
		LinTopBack=(LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new ImageClickListener());
		//发送、提交事件
		LinSend=(LinearLayout) findViewById(R.id.LinSend);
		LinSend.setOnClickListener(new ImageClickListener());
		//获取反馈编辑框
		FeedbackContent=(EditText) findViewById(R.id.feedback_content);
		//获取焦点
		FeedbackContent.requestFocus();
	}
	private class ImageClickListener implements OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinTopBack: // 返回
				Feekback.this.finish();
				break;
			case R.id.LinSend: //发送按钮
				String strFeedbackContent=FeedbackContent.getText().toString();//反馈内容
				// Only null or exactly "" counts as empty; whitespace-only text such as "  "
				// passes and is submitted.
				if (!isEmpty(strFeedbackContent))
				{
					String result=LogFactory.SubmitFeedback(userName, userGuid, strFeedbackContent);
					// The literal-first equals also treats a null result as failure instead of
					// throwing.
					if ("1".equals(result))
					{
						Toast.makeText(Feekback.this, "提交成功",  Toast.LENGTH_SHORT).show();
						Feekback.this.finish();
					}
					else
						Toast.makeText(Feekback.this, "提交失败",  Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(Feekback.this, "反馈内容不能为空",  Toast.LENGTH_SHORT).show();
		    	break;
		}
	  }
	 /**
	  * Returns true for null or a zero-length string; the send case negates it to decide whether
	  * to submit.
	  */
	 public boolean isEmpty(String str) {
		 if (str == null || str.equals("")) {
		  return true;
		 } else {
		 return false;
		 }
	   }
	}
}
