/*
 * One Robolectric test of the notepad: write, list with a timestamp, edit, persist, and delete.
 * NotepadActivity serves as both list and editor, depending on the intent it is started with.
 * edit() drives the editor through one intent, and the list reloads when its controller is paused
 * and resumed.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** 记事本：写、列出（带时间）、改、删，重新打开后记事仍在 */
@RunWith(RobolectricTestRunner.class)
public class NotepadActivityTest
{
	/** 按列表界面发出的 Intent 打开编辑界面，填写并保存 */
	private static void edit(Intent intent, String title, String content)
	{
		// The intent decides whether the editor creates a new note or edits the existing one.
		NotepadActivity edit = Robolectric.buildActivity(NotepadActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.notepadtitle)).setText(title);
		((EditText) edit.findViewById(R.id.notepadcontent)).setText(content);
		edit.findViewById(R.id.savenotepad).performClick();
		// Saving must close the editor.
		assertTrue(edit.isFinishing());
		// Called directly because the editor was only set up, never taken through the rest of its
		// lifecycle.
		edit.onDestroy();
	}

	private static String row(ListView list, int position, int id)
	{
		// Builds a new row view for the position and reads one text from it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void writeListEditDeleteAndKeep()
	{
		ActivityController<NotepadActivity> c = Robolectric.buildActivity(NotepadActivity.class).setup();
		NotepadActivity act = c.get();
		act.findViewById(R.id.Linedit).performClick();
		edit(shadowOf(act).getNextStartedActivity(), "周会", "周五下午三点");
		// Pausing and resuming makes the list reload and show the saved note.
		c.pause().resume();
		ListView list = (ListView) act.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("周会", row(list, 0, R.id.text_title));
		// Time is shown as yyyy-MM-dd HH:mm, for example four digits, two, two, then hour and
		// minute.
		assertTrue(row(list, 0, R.id.notepadtime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(act).getNextStartedActivity();
		NotepadActivity shown = Robolectric.buildActivity(NotepadActivity.class, open).setup().get();
		assertEquals("周五下午三点", ((EditText) shown.findViewById(R.id.notepadcontent)).getText().toString());
		// Saving through the intent of the opened row changes that note, so the count stays at 1
		// below.
		edit(open, "周会改期", "周六上午");
		c.pause().stop().destroy();

		// A new list instance after the first one is destroyed shows the note was stored, not only
		// kept in memory.
		ActivityController<NotepadActivity> again = Robolectric.buildActivity(NotepadActivity.class).setup();
		list = (ListView) again.get().findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("周会改期", row(list, 0, R.id.text_title));

		// A long press asks for confirmation, and the positive button deletes the note.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());
	}
}
