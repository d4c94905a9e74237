/*
 * Main tab screen that hosts child activities in a TabHost and switches them from a bottom
 * RadioGroup. The theme is read from PreferenceHelper before the layout is built, and onResume
 * restarts the screen when that preference has changed. prepareIntent builds one Intent per tab,
 * setupIntent registers them as tabs by tag, and onCheckedChanged maps each radio button to a tag
 * and restyles the buttons using a background picked from the current theme. The top bar either
 * forwards a refresh click into the current tab's own view or opens XYJActivity.
 */
package fenlerix.jhoa.mobile;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.PreferenceHelper;
import fenlerix.jhoa.utils.SysExitUtil;

public class BottomMenu extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAB_TAG_DBJ = "tab_tag_dbj";
	private static final String TAB_TAG_NODATA = "tab_tag_nodata";
	private static final String TAB_TAG_YBJ = "tab_tag_ybj";
	private static final String TAB_TAG_FJX = "tab_tag_fjx";
	private static final String TAB_TAG_CGX = "tab_tag_cgx";
	private static final String TAB_TAG_More = "tab_tag_more";
	private static final String TAB_TAG_LXR = "tab_tag_lxr";
	private Intent mNODATAIntent;
	private Intent mDBJIntent;
	private Intent mYBJIntent;
	private Intent mFJXIntent;
	private Intent mCGXIntent;
	private Intent mLXRIntent;
	private Intent mMoreIntent;
	private TabHost mTabHost;
	private RadioGroup mainTab;
	private int mTheme = R.style.AppTheme_Default;
	/**
	 * Recomputed from the theme on every check change; this initial value is kept only when the
	 * theme matches no case.
	 */
	private int checkedTabBackground = R.drawable.abc_cab_background_top_holo_light;
	private ImageView newImg;
	/**
	 * Assigned from savedInstanceState only after the theme check in onCreate, and cleared on
	 * configuration changes.
	 */
	private Bundle mbundle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On a new instance mbundle is still null at this point, so the theme comes from the saved
		// preference.
		if (mbundle == null) {
			mTheme = PreferenceHelper.getTheme(this);
		} else {
			mTheme = savedInstanceState.getInt("theme");
		}
		// The theme has to be set before super.onCreate and setContentView so the layout inflates
		// with it.
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		mbundle = savedInstanceState;
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottommenu);
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		topcreateFile = (ImageView) findViewById(R.id.topcreateFile);
		topcreateFile.setOnClickListener(new TopBarClickListener());
		topShuaXin = (ImageView) findViewById(R.id.topShuaXin);
		topShuaXin.setOnClickListener(new TopBarClickListener());

		newImg = (ImageView) findViewById(R.id.newImg);
		// newImg is made visible only when Constants.IsVerSion is true; otherwise it keeps the
		// layout's visibility.
		if (Constants.IsVerSion) {
			newImg.setVisibility(View.VISIBLE);
		}

		// Order matters: setupIntent uses the intents built here and assigns mTabHost, which
		// setCurrentTab needs.
		prepareIntent();
		setupIntent();
		mTabHost.setCurrentTab(0);

		// setChecked calls the group's listener if the check state changes, which would move from
		// tab index 0 (NoData) to the DBJ tab.
		RadioButton radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button0.setChecked(true);
		radio_button0.setTextColor(getResources().getColor(R.color.black));
		// 从推送通知打开时，关闭其余界面
		if (getIntent().getBooleanExtra("isPush", false)) {
			SysExitUtil.FinishActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mTheme != PreferenceHelper.getTheme(this)) {
			reload();
		}
	}

	/**
	 * Recreates the screen by finishing and restarting with the same intent, so a new theme takes
	 * effect; any isPush extra is carried along and acts again.
	 */
	private void reload() {
		Intent intent = getIntent();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		startActivity(intent);
	}

	/**
	 * Every intent uses CLEAR_TOP. DBJActivity is reused with "sign" "0" and "1", and
	 * InboxActivity with "status" 2 and 0, so one class backs two tabs each.
	 */
	private void prepareIntent() {
		mNODATAIntent = new Intent(this, NoData.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mDBJIntent = new Intent(this, DBJActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mDBJIntent.putExtra("sign", "0");
		mYBJIntent = new Intent(this, DBJActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mYBJIntent.putExtra("sign", "1");
		mFJXIntent = new Intent(this, InboxActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mFJXIntent.putExtra("status", 2);
		mCGXIntent = new Intent(this, InboxActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mCGXIntent.putExtra("status", 0);
		mLXRIntent = new Intent(this, GroupPersonList.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mMoreIntent = new Intent(this, MoreApp.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Tab indexes follow insertion order: 0 NoData, 1 DBJ, 2 YBJ, 3 FJX, 4 CGX, 5 More, 6 LXR.
	 * NoData and DBJ share the menu_dbj label.
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec(TAB_TAG_NODATA,
				R.string.menu_dbj, R.drawable.icon_2_n, mNODATAIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_DBJ,
				R.string.menu_dbj, R.drawable.icon_2_n, mDBJIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_YBJ,
				R.string.menu_ybj, R.drawable.icon_2_n, mYBJIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_FJX,
				R.string.menu_fjx, R.drawable.icon_2_n, mFJXIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_CGX,
				R.string.menu_cgx, R.drawable.icon_2_n, mCGXIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_More,
				R.string.menu_more, R.drawable.icon_5_n,mMoreIntent ));
		mTabHost.addTab(buildTabSpec(TAB_TAG_LXR,
				R.string.menu_lxr, R.drawable.icon_5_n, mLXRIntent));
	}

	/**
	 * Builds a tab whose indicator is the string label plus icon and whose content is the given
	 * activity intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each theme style maps to its own top background, e.g. AppTheme_third selects
		// abc_cab_background_top_holo_light3.
		switch (PreferenceHelper.getTheme(this)) {
		case R.style.AppTheme_Default:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light;
			break;
		case R.style.AppTheme_one:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light1;
			break;
		case R.style.AppTheme_two:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light2;
			break;
		case R.style.AppTheme_third:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light3;
			break;
		case R.style.AppTheme_four:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light4;
			break;
		case R.style.AppTheme_five:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light5;
			break;
		case R.style.AppTheme_six:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light6;
			break;
		case R.style.AppTheme_seven:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light7;
			break;
		case R.style.AppTheme_eight:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light8;
			break;
		case R.style.AppTheme_nine:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light9;
			break;
		case R.style.AppTheme_ten:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light10;
			break;
		case R.style.AppTheme_eleven:
			checkedTabBackground = R.drawable.abc_cab_background_top_holo_light11;
			break;
		}
		// Buttons 0, 1, 3, 4 and 5 are first reset to the unchecked look, so only the newly
		// checked one ends up highlighted below.
		RadioButton radio = (RadioButton) group.findViewById(R.id.radio_button0);
		radio.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_dark);
		radio.setTextColor(getResources().getColor(R.color.lanse));
		RadioButton radio1 = (RadioButton) group
				.findViewById(R.id.radio_button1);
		radio1.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_dark);
		radio1.setTextColor(getResources().getColor(R.color.lanse));
		RadioButton radio2 = (RadioButton) group
				.findViewById(R.id.radio_button3);
		radio2.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_dark);
		radio2.setTextColor(getResources().getColor(R.color.lanse));
		RadioButton radio3 = (RadioButton) group
				.findViewById(R.id.radio_button4);
		radio3.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_dark);
		radio3.setTextColor(getResources().getColor(R.color.lanse));
		RadioButton radio4 = (RadioButton) group
				.findViewById(R.id.radio_button5);
		radio4.setBackgroundResource(R.drawable.abc_ab_share_pack_holo_dark);
		radio4.setTextColor(getResources().getColor(R.color.lanse));

		// Radio ids map to tags as 0→DBJ, 1→YBJ, 3→FJX, 4→CGX, 5→More; the NoData tab is never
		// selected from here.
		switch (checkedId) {
		case R.id.radio_button0:
			mTabHost.setCurrentTabByTag(TAB_TAG_DBJ);
			RadioButton radio5 = (RadioButton) group
					.findViewById(R.id.radio_button0);
			radio5.setBackgroundResource(checkedTabBackground);
			radio5.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag(TAB_TAG_YBJ);
			RadioButton radio6 = (RadioButton) group
					.findViewById(R.id.radio_button1);
			radio6.setBackgroundResource(checkedTabBackground);
			radio6.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTabByTag(TAB_TAG_FJX);
			RadioButton radio7 = (RadioButton) group
					.findViewById(R.id.radio_button3);
			radio7.setBackgroundResource(checkedTabBackground);
			radio7.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.radio_button4:
			mTabHost.setCurrentTabByTag(TAB_TAG_CGX);
			RadioButton radio8 = (RadioButton) group
					.findViewById(R.id.radio_button4);
			radio8.setBackgroundResource(checkedTabBackground);
			radio8.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.radio_button5:
			mTabHost.setCurrentTabByTag(TAB_TAG_More);
			RadioButton radio9 = (RadioButton) group
					.findViewById(R.id.radio_button5);
			radio9.setBackgroundResource(checkedTabBackground);
			radio9.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.radio_button6:
			// the contacts screen is opened as its own activity instead of a tab
			RadioButton radio10 = (RadioButton) group
					.findViewById(R.id.radio_button6);
			radio10.setBackgroundResource(checkedTabBackground);
			radio10.setTextColor(getResources().getColor(R.color.black));
			// The contacts intent is started directly and this screen finishes, leaving the tab
			// host off the back stack.
			startActivity(mLXRIntent);
			this.finish();
			break;
		}

	}

	private ImageView topcreateFile;
	private ImageView topShuaXin;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// MoreApp.moreapp is a static instance that is only present while that screen exists, so
		// SetGridSum is called on it only when it is non-null.
		mbundle = null;
		if (MoreApp.moreapp != null) {
			MoreApp.moreapp.SetGridSum();
		}
	}

	/**
	 * Refresh looks up LintopShuaXin inside the current tab's content and clicks it, so each tab
	 * supplies its own refresh action, and tabs without that view ignore the button.
	 */
	private class TopBarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topShuaXin: {
				LinearLayout LintopShuaXin = (LinearLayout) mTabHost
						.getCurrentView().findViewById(R.id.LintopShuaXin);
				if (LintopShuaXin != null) {
					LintopShuaXin.performClick();
				}
			}
				break;
			case R.id.topcreateFile: {
				// The new screen is started from the tab host's context rather than through a tab.
				Intent createFile_intent = new Intent(
						mTabHost.getContext(), XYJActivity.class);
				mTabHost.getContext().startActivity(createFile_intent);
			}
				break;
			}
		}
	}
}
