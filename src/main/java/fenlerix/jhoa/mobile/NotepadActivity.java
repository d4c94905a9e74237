/*
 * Note pad stored in a private SQLite database, used in two modes chosen by the "EDIT" extra. List
 * mode shows notes newest first, opens one for editing on tap and deletes on long press. Edit mode
 * fills the fields from the row given by "ID", or starts empty when there is none, and inserts or
 * updates on save. Both modes are instances of this same class; each opens the database in
 * onCreate and closes it in onDestroy, and the list reloads in onResume so a save made in the edit
 * screen shows up on return.
 */
package fenlerix.jhoa.mobile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 记事本（离线登录也进入这里），记事保存在本机数据库；带 extra "EDIT" 时为编辑界面
 */
public class NotepadActivity extends BaseActivity {

	private SQLiteDatabase db;
	/**
	 * Null in edit mode; onResume uses that to tell the two modes apart.
	 */
	private ListView listview;
	/**
	 * Rows as string maps with keys id, title and time; list positions index into it, and it is
	 * replaced on every reload.
	 */
	private List<Map<String, String>> list_data;
	private EditText notepadtitle, notepadcontent;
	/**
	 * Row id of the note being edited, or null for a new note, which makes save insert instead of
	 * update.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysExitUtil.AddActivity(this);
		db = openOrCreateDatabase("notepad.db", MODE_PRIVATE, null);
		// Runs on every start, but "if not exists" makes it a no-op once the table is there.
		db.execSQL("create table if not exists notepad(id integer primary key autoincrement,title text,content text,time text)");
		if (getIntent().getBooleanExtra("EDIT", false)) {
			setContentView(R.layout.activity_editnotepad);
			id = getIntent().getStringExtra("ID");
			notepadtitle = (EditText) findViewById(R.id.notepadtitle);
			notepadcontent = (EditText) findViewById(R.id.notepadcontent);
			TextView text_time = (TextView) findViewById(R.id.text_time);
			// Shows the current time for a new note; for an existing note the stored time
			// overwrites it below.
			text_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			if (id != null) {
				Cursor c = db.rawQuery("select title,content,time from notepad where id=?", new String[] { id });
				// An unknown id leaves the fields empty while id stays set, so saving then runs an
				// update that matches no row.
				if (c.moveToFirst()) {
					notepadtitle.setText(c.getString(0));
					notepadcontent.setText(c.getString(1));
					text_time.setText(c.getString(2));
				}
				c.close();
			}
			findViewById(R.id.savenotepad).setOnClickListener(new ClickListener());
		} else {
			setContentView(R.layout.activity_notepad);
			listview = (ListView) findViewById(R.id.listview);
			findViewById(R.id.Linedit).setOnClickListener(new ClickListener());
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
					Intent intent = new Intent(NotepadActivity.this, NotepadActivity.class);
					intent.putExtra("EDIT", true);
					intent.putExtra("ID", list_data.get(position).get("id"));
					startActivity(intent);
				}
			});
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long l) {
					new AlertDialog.Builder(NotepadActivity.this).setTitle("删除记事")
							.setMessage("确定要删除该记事吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The id is taken from list_data at the long-pressed position,
									// then the list is reloaded so positions stay in step with the
									// rows.
									db.execSQL("delete from notepad where id=?", new Object[] { list_data.get(position).get("id") });
									LoadNotepad();
									Toast.makeText(NotepadActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								}
							}).setNegativeButton("取消", null).show();
					return true;
				}
			});
		}
		((LinearLayout) findViewById(R.id.LinTopBack)).setOnClickListener(new ClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only list mode reloads; this also covers the first display, since onResume follows
		// onCreate.
		if (listview != null) {
			LoadNotepad();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each instance opened its own connection in onCreate, so each closes it here.
		db.close();
	}

	/** 加载记事列表，新的在前 */
	private void LoadNotepad() {
		list_data = new ArrayList<Map<String, String>>();
		// The stored "yyyy-MM-dd HH:mm" strings sort by text in time order; notes saved in the
		// same minute are ordered by higher id first.
		Cursor c = db.rawQuery("select id,title,time from notepad order by time desc,id desc", null);
		while (c.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(0));
			map.put("title", c.getString(1));
			map.put("time", c.getString(2));
			list_data.add(map);
		}
		c.close();
		listview.setAdapter(new SimpleAdapter(this, list_data, R.layout.adapter_notepad,
				new String[] { "title", "time" }, new int[] { R.id.text_title, R.id.notepadtime }));
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;
			case R.id.Linedit:// 写记事
				Intent intent = new Intent(NotepadActivity.this, NotepadActivity.class);
				intent.putExtra("EDIT", true);
				startActivity(intent);
				break;
			case R.id.savenotepad:// 保存
				// Saving always stamps the current time, so an edited note moves to the top of the
				// list.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				if (id == null) {
					db.execSQL("insert into notepad(title,content,time) values(?,?,?)", new Object[] {
							notepadtitle.getText().toString(), notepadcontent.getText().toString(), time });
				} else {
					db.execSQL("update notepad set title=?,content=?,time=? where id=?", new Object[] {
							notepadtitle.getText().toString(), notepadcontent.getText().toString(), time, id });
				}
				Toast.makeText(NotepadActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				// Finishing returns to the list screen, whose onResume reloads it.
				finish();
				break;
			}
		}
	}
}
