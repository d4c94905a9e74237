/*
 * Opens the file-picker activity for a result, passing it the directory to open first under the
 * STARTDIR extra.
 */
package fenlerix.jhoa.andfilemanage.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

/**
 * @功能描述：文件选择器，选中的文件路径以 PATHBUNDLE/PATHARRAY 返回给调用界面（请求码 31）
 */
public class AndFileManage {

	private Activity activity;
	private String startDir;

	public AndFileManage(Activity activity) {
		// With no directory given, it starts at the external storage root, read when this object
		// is built.
		this(activity, Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public AndFileManage(Activity activity, String startDir) {
		this.activity = activity;
		this.startDir = startDir;
	}

	/**
	 * 打开文件选择界面
	 */
	public void startOpenActivity() {
		Intent intent = new Intent(activity, AndFileManageActivity.class);
		intent.putExtra("STARTDIR", startDir);
		activity.startActivityForResult(intent, 31);
	}
}
