/*
 * Hosts one embedded to-do list per sender category inside a frame, switched by radio buttons.
 * Each button's text and tag describe a category. Checking a button starts DBJActivity through the
 * LocalActivityManager with sign "2", the tag as sendGuid and the label as fromType, and puts its
 * window in the frame in place of the previous one.
 */
package fenlerix.jhoa.mobile;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import fenlerix.jhoa.utils.PreferenceHelper;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 党办专分类：待办按发送单位分类查看，每个分类是按发件人（sendGuid）取的待办列表（DBJActivity sign "2"）；
 * 分类名与发件人 guid 写在布局的单选按钮上
 */
public class DbjEmailSorp extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	private FrameLayout framelay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(PreferenceHelper.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbjemailsorp_activity);
		SysExitUtil.AddActivity(this);
		framelay = (FrameLayout) findViewById(R.id.framelay);
		RadioGroup srop_radiogrop = (RadioGroup) findViewById(R.id.srop_radiogrop);
		srop_radiogrop.setOnCheckedChangeListener(this);
		// The listener is registered first, so this check fires onCheckedChanged and loads the
		// first category when the screen opens.
		srop_radiogrop.check(R.id.radiobutton1);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tag is cast to String, so every button in the group needs a String tag.
		RadioButton radio = (RadioButton) findViewById(checkedId);
		// 每次重新创建分类页，DBJActivity.dBJActivity_EntityActivity 指向当前分类（详情页删除、办结后刷新它）
		Intent intent = new Intent(this, DBJActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sign", "2");
		intent.putExtra("sendGuid", (String) radio.getTag());
		intent.putExtra("fromType", radio.getText().toString());
		framelay.removeAllViews();
		// The checked id doubles as the embedded activity's id; with CLEAR_TOP the manager
		// rebuilds it instead of reusing the old instance.
		framelay.addView(getLocalActivityManager().startActivity(String.valueOf(checkedId), intent).getDecorView());
	}
}
