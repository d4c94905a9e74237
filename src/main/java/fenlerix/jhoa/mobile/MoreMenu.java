/*
 * Shows the "more" settings screen: each menu row opens another activity, clears cached documents
 * or downloads the feature-description file, and a checkbox turns new-message notifications on or
 * off for this account and device. On start the activity applies the stored theme and reads the
 * current notification state from the server. It arms the checkbox listener only after that reply,
 * so the initial sync is not sent back. Worker threads and web-service callbacks report to the
 * shared handler with code 1 (toast), 2 (status loaded) or 3 (failure, restore checkbox).
 */
package fenlerix.jhoa.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import fenlerix.jhoa.factory.UserFactory;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.DensityUtil;
import fenlerix.jhoa.utils.FileUtils;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.PreferenceHelper;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.widget.CustomProgressDialog;

/**
 * 更多主界面
 */

public class MoreMenu extends DownLoadAct {

    /**
     * Clickable menu rows; each gets its own LinOnClickListener, which dispatches on the view id.
     */
    private LinearLayout LinPersonInfo;    //个人信息,
    private LinearLayout LinPersonalizedsettings;
    private LinearLayout LinClearDoc;    //清除文档缓存
    private LinearLayout LinModify;    //修改密码
    private LinearLayout LinExplain;    //功能说明
    private LinearLayout LinVersionInfo;    //版本信息
    private LinearLayout LinShengMing ;  // 郑重声明
    private LinearLayout LinLog;         // 登录日志
    private LinearLayout LinFeedback;    //意见反馈
    private LinearLayout LinTopBack;    //返回按钮
    private LinearLayout  LinDBJ_EmailSort;  //党办专分类
    private  ImageView newImg;  //最新版本

    /**
     * Sent together with accountName on both notification calls, so the setting is read and
     * written per account and device.
     */
    private String mobileIMEI; // 手机IMEI

    /**
     * Static, so it is shared across instances; each operation that shows a loading dialog
     * reassigns it, and the handler or the download thread dismisses it.
     */
    private static CustomProgressDialog progressDialog = null;// 滚动条
    /**
     * Theme resource applied before super.onCreate; onResume compares it with the stored
     * preference to decide whether to recreate the screen.
     */
    public int mTheme = R.style.AppTheme_Default;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh start reads the theme from preferences; a recreation restores the one saved in
        // onSaveInstanceState, so onResume still detects a preference that changed meanwhile.
        if (savedInstanceState == null) {
            mTheme = PreferenceHelper.getTheme(this);
        } else {
            mTheme = savedInstanceState.getInt("theme");
        }
        // setTheme has to run before super.onCreate and setContentView, otherwise the inflated
        // views keep the previous theme.
        setTheme(mTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        SysExitUtil.AddActivity(this);

        LinPersonInfo = (LinearLayout) this.findViewById(R.id.LinPersonInfo);
        LinPersonInfo.setOnClickListener(new LinOnClickListener());
        LinPersonalizedsettings = (LinearLayout) this.findViewById(R.id.Personalizedsettings);
        LinPersonalizedsettings.setOnClickListener(new LinOnClickListener());
        LinClearDoc = (LinearLayout) this.findViewById(R.id.LinClearDoc);
        LinClearDoc.setOnClickListener(new LinOnClickListener());
        LinModify = (LinearLayout) this.findViewById(R.id.LinModify);
        LinModify.setOnClickListener(new LinOnClickListener());
        LinExplain = (LinearLayout) this.findViewById(R.id.LinExplain);
        LinExplain.setOnClickListener(new LinOnClickListener());
        LinVersionInfo = (LinearLayout) this.findViewById(R.id.LinVersionInfo);
        LinVersionInfo.setOnClickListener(new LinOnClickListener());
        LinShengMing = (LinearLayout) this.findViewById(R.id.LinShengMing);
        LinShengMing.setOnClickListener(new LinOnClickListener());
        LinLog = (LinearLayout) this.findViewById(R.id.LinLog);
        LinLog.setOnClickListener(new LinOnClickListener());
        LinFeedback = (LinearLayout) this.findViewById(R.id.LinFeedback);
        LinFeedback.setOnClickListener(new LinOnClickListener());
        LinTopBack = (LinearLayout) this.findViewById(R.id.LinTopBack);
        LinTopBack.setOnClickListener(new LinOnClickListener());
        LinDBJ_EmailSort= (LinearLayout) this.findViewById(R.id.dbj_emailSort);
        LinDBJ_EmailSort.setOnClickListener(new LinOnClickListener());


        newImg = (ImageView) this.findViewById(R.id.newImg);
        // 版本升级
        if (Constants.IsVerSion)
            newImg.setVisibility(View.VISIBLE);
        // 获取手机唯一返回值，作为判断是否为同一台手机
        mobileIMEI = DensityUtil.getIMEI(this);
        // Empty string when no user name is stored; it is then sent as is to both server calls.
        accountName = SpUtils.getString(this,"userName", "");


        checkbox = (CheckBox) findViewById(R.id.checkboxmsg);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only taps after the initial status reply submit anything; setChecked calls made
                // while submitOnCheck is false are ignored here.
                if (submitOnCheck) {
                    progressDialog = CustomProgressDialog.createDialog(MoreMenu.this);
                    progressDialog.setMessage("正在加载中,请稍后...");
                    progressDialog.show();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The server is sent "1" to enable or "0" to disable and answers
                            // "true" or "false"; null, empty or "anyType" count as no answer.
                            String ret = UserFactory.SetReceiveMessageMobile(accountName, mobileIMEI, isChecked ? "1" : "0");
                            if (ret != null && (!ret.equals("")) && (!ret.equals("anyType"))) {
                                // Code 3 carries the requested state in arg1 so the handler can
                                // flip the box back, e.g. a failed enable sends arg1 = 1 and the
                                // box is reset to unchecked.
                                if (ret.equals("false")) {
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.arg1 = isChecked ? 1 : 0;
                                    msg.obj = "接收新消息通知操作失败";
                                    handler.sendMessage(msg);
                                } else if (ret.equals("true")) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "接收新消息通知操作成功";
                                    handler.sendMessage(msg);
                                }
                            } else {
                                // With no usable reply only a toast is shown (code 1); the
                                // checkbox keeps the new state.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "消息通知操作失败";
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();

                }
            }
        });

        // Loading dialog for the initial status request; the handler closes it when the code 2
        // reply arrives.
        progressDialog = CustomProgressDialog.createDialog(MoreMenu.this);
        progressDialog.setMessage("正在加载中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.show();


        // Asynchronous read of the current notification state; the callback passes the raw result
        // to the handler as code 2.
        UserFactory.GetMobileMessageStatus( accountName ,  mobileIMEI , new WebService.Callback() {
            @Override
            public void handle(String result) {
                // Keeps the listener disarmed until the handler has applied the server value to
                // the checkbox.
                submitOnCheck = false;
                Message msg = new Message();
                msg.what = 2;
                msg.obj =  result;
                handler.sendMessage(msg);
            }
        });


    }


    private CheckBox checkbox;
    /**
     * Gate for the checkbox listener: false at first, set true once the status reply is handled,
     * and briefly false while a failed change is reverted.
     */
    private Boolean submitOnCheck = false;
    private String accountName;
    /**
     * Created on the activity's thread, so checkbox, dialog and toast updates from worker threads
     * and callbacks are all applied here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // 操作失败时恢复原状态，暂停监听避免再次提交，再提示
                    submitOnCheck = false;
                    // arg1 is 1 when enabling was requested, so arg1 == 0 yields the state the box
                    // had before the tap.
                    checkbox.setChecked(msg.arg1 == 0);
                    submitOnCheck = true;
                // Case 3 has no break and falls through, so a failure also closes the dialog and
                // shows its message.
                case 1:
                    if (progressDialog!=null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(MoreMenu.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String strcheck = (String) msg.obj;
                    if (progressDialog!=null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Only "1" checks the box; any other non-empty value unchecks it, while null,
                    // empty or "anyType" leave it as it is.
                    if (strcheck != null && !strcheck.equals("")&& !strcheck.equals("anyType")) {
                        checkbox.setChecked(strcheck.equals("1"));
                    }
                    // Armed even when the result was unusable, so later taps still submit.
                    submitOnCheck = true;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /****
     * 为界面中的ImageButton设置点击事件监听
     */
    private class LinOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent;
            LayoutInflater inflater = getLayoutInflater();
            // The inflated custom layout is used only as the body of the clear-cache dialog.
            final View layout = inflater.inflate(R.layout.activity_dialog, (ViewGroup) findViewById(R.id.dialog));
            switch (view.getId()) {
                case R.id.LinPersonInfo:// 个人信息
                    intent = new Intent(MoreMenu.this, PersonInfo.class);
                    startActivity(intent);
                    break;
                case R.id.LinClearDoc:// 清除文档缓存
                    ((TextView) layout.findViewById(R.id.dialogtitle)).setText("清除文档缓存");
                    ((TextView) layout.findViewById(R.id.dialogtip)).setText("确定要清除文档缓存吗？");
                    AlertDialog alertDialog = new AlertDialog.Builder(MoreMenu.this)
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                    // 清除SD卡文档
                                    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    File file = new File(root + "/jhoaMobile/temp");
                                    boolean ret = new FileUtils().deleteFile(file);
                                    // 清除webview缓存
                                    boolean retCache = new FileUtils(
                                            MoreMenu.this).clearCache();
                                    if (ret && retCache)
                                        Toast.makeText(MoreMenu.this,"删除成功", Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(MoreMenu.this,"删除失败", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.setView(layout, -1, -1, -1, -1);
                    alertDialog.show();
                    break;
                case R.id.LinModify:// 修改密码
                    intent = new Intent(MoreMenu.this,ModifyNewPassWord.class);
                    startActivity(intent);
                    break;
                case R.id.LinExplain:// 功能说明
                    progressDialog = CustomProgressDialog.createDialog(MoreMenu.this);
                    progressDialog.setMessage("正在加载中,请稍后...");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    // The download needs mounted external storage and a connection; each failing
                    // check closes the dialog and shows its own toast instead of starting the
                    // thread.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (NetworkUtils.isConnected(MoreMenu.this)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    // Makes sure the target folder exists before the download
                                    // writes into it.
                                    createPath(root + "/jhoaMobile/temp");
                                    // The result code picks the message: 1 reports the saved path,
                                    // 0 a failed download, 2 that no app can open the file; any
                                    // other code sends no message and leaves the dialog open.
                                    int ret = download(
                                            Constants.WEB_SERVICE_URLEXPLAIN,
                                            root + "/jhoaMobile/temp/");
                                    if (ret == 1) {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "下载完成,文件已存放在" + root+ "/jhoaMobile/temp/目录下";
                                        handler.sendMessage(msg);
                                    } else if (ret == 0) {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "文件下载失败";
                                        handler.sendMessage(msg);
                                    } else if (ret==2)
                                    {
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "未安装打开此文件的应用程序";
                                        handler.sendMessage(msg);
                                    }
                                }
                            }.start();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(MoreMenu.this, "网络不给力,请检查网络连接或稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(MoreMenu.this, "请插入SD卡", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.LinVersionInfo: // 版本信息
                    intent = new Intent(MoreMenu.this, VersonInfo.class);
                    startActivity(intent);
                    break;
                case R.id.LinTopBack:// 返回
                    finish();
                    break;
                case R.id.dbj_emailSort://党办专分类
                    intent = new Intent(MoreMenu.this, DbjEmailSorp.class);
                    startActivity(intent);
                    break;
                case R.id.Personalizedsettings://个性设置
                    intent = new Intent(MoreMenu.this, PersonaSetting.class);
                    startActivity(intent);
                    break;
                case R.id.LinLog://登录日志
                    intent = new Intent(MoreMenu.this, LoginLog.class);
                    startActivity(intent);
                    break;
                case R.id.LinFeedback://意见反馈
                    intent = new Intent(MoreMenu.this, Feekback.class);
                    startActivity(intent);
                    break;
                case R.id.LinShengMing://郑重声明
                    intent = new Intent(MoreMenu.this, ShengMing.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the applied theme so a recreated instance can compare it with the preference in
        // onResume.
        outState.putInt("theme", mTheme);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored theme no longer matches the one applied in onCreate, the activity is
        // restarted so setTheme can take effect.
        if (mTheme != PreferenceHelper.getTheme(this)) {
            reload();
        }
    }

    /**
     * Restarts the activity with its own intent; zero transitions and FLAG_ACTIVITY_NO_ANIMATION
     * hide the switch, and finish runs before startActivity so one instance remains.
     */
    private void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
}
