/*
 * A loading dialog that createDialog builds with the app's style and layout; setMessage writes
 * into that layout's text view and returns the dialog for chaining.
 */
package fenlerix.jhoa.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import fenlerix.jhoa.mobile.R;

/**
 * @功能描述：加载中对话框
 */
public class CustomProgressDialog extends Dialog
{
	public CustomProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context)
	{
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	/**
	 * Needs the layout set by createDialog, because the text view is looked up in it.
	 */
	public CustomProgressDialog setMessage(String message)
	{
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
		return this;
	}
}
