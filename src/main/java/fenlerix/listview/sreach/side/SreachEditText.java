/*
 * An EditText subclass with only the two standard constructors and no behaviour of its own, so it
 * can be inflated from layouts.
 */
package fenlerix.listview.sreach.side;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 好友列表的搜索框
 */
public class SreachEditText extends EditText {

	public SreachEditText(Context context) {
		super(context);
	}

	public SreachEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
