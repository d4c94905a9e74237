/*
 * Browses one directory at a time while keeping a single list of chosen file paths across
 * directories. ShowDir updates the shared files array and current directory that the inner adapter
 * reads, so the adapter must exist before the first ShowDir call. An empty result is set at
 * creation, so leaving with back before confirming still returns RESULT_OK with no paths.
 */
package fenlerix.jhoa.andfilemanage.tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fenlerix.jhoa.mobile.R;

/**
 * @功能描述：文件选择界面，点文件夹进入，点文件勾选，菜单“确定”返回所选文件，返回键回到上一级
 */
public class AndFileManageActivity extends ListActivity {

	/**
	 * nowDir is the directory on screen; startDir is the lowest level back navigation can return
	 * to.
	 */
	private File startDir, nowDir;
	private File[] files;
	/**
	 * Absolute paths of ticked files, kept across directory changes; a click toggles a path, so
	 * each one appears at most once.
	 */
	private ArrayList<String> listChoose = new ArrayList<String>();
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lohanry_andfilemanage_main_activity);
		startDir = new File(getIntent().getStringExtra("STARTDIR"));
		// Creates the start directory and any missing parents. If that fails, listFiles returns
		// null and the check below leaves an empty list.
		startDir.mkdirs();
		adapter = new FileAdapter();
		ShowDir(startDir);
		setListAdapter(adapter);
		SetPathResult(new ArrayList<String>());
	}

	private void ShowDir(File dir) {
		nowDir = dir;
		files = dir.listFiles();
		// An empty array keeps getCount and click indexing valid when the path cannot be listed.
		if (files == null) {
			files = new File[0];
		}
		// Files sort by path name, so folders and files are mixed together in one alphabetical
		// order.
		Arrays.sort(files);
		((TextView) findViewById(R.id.lohanry_andfilemanage_main_activity_totalspace_TextView))
				.setText(dir.getAbsolutePath() + "  可用空间:"
						+ Formatter.formatFileSize(this, dir.getFreeSpace()));
		adapter.notifyDataSetChanged();
	}

	private void SetPathResult(ArrayList<String> paths) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("PATHARRAY", paths);
		Intent intent = new Intent();
		intent.putExtra("PATHBUNDLE", bundle);
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the same sorted array the adapter draws, so a click selects the
		// file shown in that row.
		File file = files[position];
		if (file.isDirectory()) {
			ShowDir(file);
		} else {
			if (listChoose.contains(file.getAbsolutePath())) {
				listChoose.remove(file.getAbsolutePath());
			} else {
				listChoose.add(file.getAbsolutePath());
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "确定");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Confirming replaces the earlier empty result with the chosen paths; any menu item leads
		// here, and only one is added.
		SetPathResult(listChoose);
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back climbs one level only while the current directory differs from the start, so the
		// user never rises above it; at the start, default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && !nowDir.equals(startDir)) {
			ShowDir(nowDir.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FileAdapter extends BaseAdapter {

		public int getCount() {
			return files.length;
		}

		public Object getItem(int position) {
			return files[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.lohanry_andfilemanage_details_items, null);
			}
			File file = files[position];
			((ImageView) convertView.findViewById(R.id.lohanry_andfilemanage_details_items_icon))
					.setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.fujian);
			((TextView) convertView.findViewById(R.id.lohanry_andfilemanage_details_items_filename))
					.setText(file.getName());
			((TextView) convertView.findViewById(R.id.lohanry_andfilemanage_details_items_timestamp))
					.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())));
			((TextView) convertView.findViewById(R.id.lohanry_andfilemanage_details_items_filesize))
					.setText(file.isDirectory() ? "" : Formatter.formatFileSize(AndFileManageActivity.this, file.length()));
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.lohanry_andfilemanage_details_items_ischoose);
			// INVISIBLE keeps the checkbox's space for folders so rows stay aligned; its checked
			// state is read from listChoose every time, so recycled rows carry no stale ticks.
			checkBox.setVisibility(file.isDirectory() ? View.INVISIBLE : View.VISIBLE);
			checkBox.setChecked(listChoose.contains(file.getAbsolutePath()));
			return convertView;
		}
	}
}
