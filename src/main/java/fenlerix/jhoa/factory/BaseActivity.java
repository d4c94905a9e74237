package fenlerix.jhoa.factory;

import android.app.Activity;

/**
 * @功能描述：界面基类
 */
public class BaseActivity extends Activity
{
}
