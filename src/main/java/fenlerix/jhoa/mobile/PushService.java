/*
 * Keeps a SignalR hub connection to the push server alive in a sticky Android service and turns
 * hub events into status-bar notifications and chat-screen updates. onStart connects on a worker
 * thread through StartConnectiong, which builds the static con and hub once, restarts the
 * connection, and registers reconnect callbacks plus a "displayMsg" handler that posts text to the
 * main-thread handler. initGetMsg subscribes a second proxy from HubBeanUtil to chat and presence
 * events, stores chat in SQLite and edits the open chat activities' lists on the main thread. Both
 * notification methods use id 1, so a newer notification replaces an older one.
 */
package fenlerix.jhoa.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.json.JSONException;
import org.json.JSONObject;

import fenlerix.jhoa.bean.RecvMessage;
import fenlerix.jhoa.mobile.chat.ChatMessageActivity;
import fenlerix.jhoa.mobile.chat.MyFriendsActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SQLiteChatInfo;
import fenlerix.jhoa.webservice.WebServiceUtils;
import fenlerix.listview.sreach.side.CharacterParser;
import fenlerix.listview.sreach.side.PinyinComparator;
import fenlerix.listview.sreach.side.SortModel;

public class PushService extends Service{
	/**
	 * Filled in onCreate from the telephony device id and sent as IEMI in both the connection
	 * query and the delete call, so onCreate must run before StartConnectiong.
	 */
	private String MobileIMEI;
	private ChatMsgBinder binder = new ChatMsgBinder();
	private NotificationManager mNM;
	/**
	 * Static, so every instance of the service shares one connection; it is only built while null
	 * and is never reset, so a recreated service reuses it.
	 */
	public static HubConnection con = null;
	public static HubProxy hub = null;

	// 推送信息
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 显示推送通知
				PushMessage((String) msg.obj);
				break;
			case 1:
				StartConnectiong();

				break;

			case 2:
				StartConnectiong();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	public void onCreate() {
		super.onCreate();
		MobileIMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		// 获取通知信息的NotificationManager
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	/**
	 * The connection is started off the calling thread because StartConnectiong waits on
	 * con.start().get(), which blocks until the attempt completes or fails.
	 */
	public void onStart(Intent intent, int startId) {
		// 连接推送服务器在子线程中进行
		new Thread(new Runnable() {
			@Override
			public void run() {
				StartConnectiong();
			}
		}).start();
	}
	// 推送监听信息
	private synchronized void StartConnectiong() {
		// Synchronized on the service instance so the onStart thread and handler messages cannot
		// build or restart the connection at the same time.
		if (con == null) {
			final String SERVER_ADDRESS = Constants.HOST_PUSH + "/SignalRNew";
			final String HUB_URL = "http://" + SERVER_ADDRESS + "/signalr";
			// userName and userGuid are sent empty; only the device id identifies the client, e.g.
			// an id of 123 gives "userName=&userGuid=&IEMI=123".
			final String CONNECTION_QUERYSTRING = "userName=&userGuid=&"
					+ "IEMI=" + MobileIMEI;
			// The logger discards every message.
			con = new HubConnection(HUB_URL, CONNECTION_QUERYSTRING, true, new Logger() {

				@Override
				public void log(String message, LogLevel level) {
				}
			});
			hub = con.createHubProxy("TestHub");
		}
		// stop then start forces a fresh connection even if one is already open; failures are only
		// printed, so the callbacks below are still registered after a failed start.
		if (con != null) {
			try {
				con.stop();
				con.start().get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		// Errors whose message lacks the connect-failure text trigger a stop-and-start on a new
		// thread, but only while NetworkUtils reports a network; refused connections are left to
		// the state callback.
		con.error(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				// 非连接失败的异常且网络可用时，手动重连服务器
				if (!error.getMessage().contains(
						"java.net.ConnectException: failed to connect to")) {
					if (NetworkUtils.isConnected(getApplicationContext())) {

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									con.stop();
									con.start().get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
							}
						}).start();

					}

				}
			}
		});
		// Each move to Disconnected starts the connection again on a new thread when a network is
		// available, without calling stop first.
		con.stateChanged(new StateChangedCallback() {
			@Override
			public void stateChanged(ConnectionState oldState,
					ConnectionState newState) {
				// 如果断开连接
				if (newState == ConnectionState.Disconnected) {
					if (NetworkUtils.isConnected(getApplicationContext())) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									con.start().get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

				}
			}
		});

		// The delete call runs before the payload is parsed, so pending pushes for this device are
		// cleared even when the JSON is malformed; its failures are printed and ignored.
		hub.on("displayMsg", new SubscriptionHandler1<String>() {
					@Override
					public void run(String msg) {
						final String NAMESPACE = "http://tempuri.org/";
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("IEMICode", MobileIMEI);
						try {
							final String URL = "http://" + Constants.HOST_PUSH + "/SignalRNew/PushWebService.asmx";

							WebServiceUtils.invoke(NAMESPACE.trim(),
									"DeletePushInfoByIEMI", URL, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// Only the "msg" field is shown, e.g. {"msg":"hello"} posts "hello" as
							// what 0; a payload without it throws JSONException and no
							// notification appears.
							JSONObject temp = new JSONObject(msg);
							String mMsg = temp.getString("msg");
							Message hmsg = new Message();
							hmsg.obj = mMsg;
							hmsg.what = 0;
							handler.sendMessage(hmsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, String.class);
	}
	/**
	 * Tapping opens BottomMenu when logged in, otherwise LoginActivity, each with isPush set to
	 * true.
	 */
	private void PushMessage(String strMessage) {
		if (mNM == null)
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.android_logo,
				"金宏办公提醒", System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// The pattern alternates wait and vibrate times: wait 1000 ms, vibrate 1000 ms, wait,
		// vibrate, wait.
		notification.vibrate = new long[] { 1000, 1000, 1000, 1000, 1000 };
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 100;
		notification.ledOffMS = 100;
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (Constants.isLogin) {
			launchIntent.setClass(this, BottomMenu.class);
		} else {
			launchIntent.setClass(this, LoginActivity.class);
		}
		launchIntent.putExtra("isPush", true);
		// NEW_TASK is needed because the activity is launched from a service context rather than
		// an activity.
		launchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK
		        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent contextIntent = PendingIntent.getActivity(this, 0,
				launchIntent, 0);
		notification.setLatestEventInfo(getApplicationContext(), "金宏办公提醒",
				strMessage, contextIntent);
		// Same id as notifyMessage, so whichever is posted last replaces the other.
		mNM.notify(1, notification);
	}
	

	public  int onStartCommand(Intent intent, int flags, int startId) {
		// super.onStartCommand is what calls onStart, so dropping it would stop the connection
		// from being started; START_STICKY asks the system to recreate the service after it is
		// killed.
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	public void onDestroy() {
		super.onDestroy();
		// con is stopped but kept, so the next StartConnectiong restarts the same object; the
		// service then starts itself again.
		if (con != null) {
			con.stop();
		}
		Intent restartIntent = new Intent();
		restartIntent.setClass(this, PushService.class);  //销毁时重新启动Service
		this.startService(restartIntent);
	}

	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}
	/**
	 * Gives clients bound in the same process direct access to this service instance.
	 */
	public class ChatMsgBinder extends Binder {
		public PushService getService() {
			return PushService.this;
		}
	}
	
	/**
	 * 获取 聊天的发来的消息
	 * 并存入到数据库
	 */
	public void initGetMsg(){
		// The proxy comes from HubBeanUtil, not the hub field, and a new set of subscriptions is
		// added on each call.
		HubProxy proxy=HubBeanUtil.GetHubProxy();
		proxy.on("addReceivedText",new SubscriptionHandler1<String>() {
			@Override
			public void run(String msg) {
				try {
					JSONObject jsonItem = new JSONObject(msg);
					final String mfromName = jsonItem
							.getString("fromName");
					final String mfromGuid = jsonItem
							.getString("fromGuid");
					String toGuid = jsonItem.getString("toGuid");
					String groupGuid = jsonItem.getString("groupGuid");
					final String mrecvMsg = jsonItem
							.getString("message");
					String mtime = jsonItem.getString("time");
					
					// Final so the worker thread below can write the list entry through the same
					// helper.
					final SQLiteChatInfo sql = new SQLiteChatInfo(
							getApplicationContext());
					
					sql.InsertRecvMsg(mfromGuid, mfromName, toGuid,
							groupGuid, String.valueOf(1), mrecvMsg,
							String.valueOf(0), mtime);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// A message from the person whose conversation is open (nowGuid) is
							// stored with list flag "0" and appended to the open chat after 100
							// ms; any other sender gets flag "1" and a notification instead.
							if (mfromGuid.equals(HubBeanUtil.nowGuid)) {
								sql.InsertRecvList(mfromGuid, mfromName,
										mrecvMsg, "0");

								RecvMessage recvmsg = new RecvMessage();
								recvmsg.SetConent(mrecvMsg);
								recvmsg.SetMsgTime(HubBeanUtil
										.GetSystemTime());
								recvmsg.SetUserName(mfromName);
								recvmsg.SetIsRootUset(true);
								// Posted to the service handler so the chat list is changed on its
								// thread; this needs ChatMessageActivity.chatMessageActivity to be
								// set.
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// 列表只在主线程上改动
										ChatMessageActivity.chatMessageActivity.listdata.add(recvmsg);
										ChatMessageActivity.chatMessageActivity.chatadpater
												.UpData(ChatMessageActivity.chatMessageActivity.listdata);
										 ChatMessageActivity.chatMessageActivity.chatadpater.notifyDataSetChanged();
										 // Scrolls to the newest row, index getCount() - 1.
										 ChatMessageActivity.chatMessageActivity.listMssage
									                .setSelection(ChatMessageActivity.chatMessageActivity.listMssage
									                        .getCount() - 1);
										
									}
								}, 100);
								
								
							} else {
								sql.InsertRecvList(mfromGuid, mfromName,
										mrecvMsg, "1");
								notifyMessage("金宏移动办公消息",
										"收到来自:" + mfromName + "的消息",
										mrecvMsg, mfromName, mfromGuid);
							}

							// 判断chat页面是否已经打开
							if (HubBeanUtil.isChatmsg) {
								Message msg1 = new Message();
								msg1.what = 2;
								ChatActivity.chatActivity.handler
										.sendMessage(msg1);

							}
							
						}
					}).start();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, String.class);
		
		
		// 有用户上线时，将其加入好友列表
		proxy.on("userOnline", new SubscriptionHandler1<String>() {
			@Override
			public void run(String msg) {
				// Handled only while isChatmsg is set; the main-thread runnable returns early when
				// the guid is already listed, so a repeated online event adds no duplicate.
				if (HubBeanUtil.isChatmsg) {
					try {
						JSONObject jsonItem = new JSONObject(msg);
						final String userName = jsonItem.getString("userName");
						final String userGuid = jsonItem.getString("userGuid");
						// 好友列表只在主线程上改动
						handler.post(new Runnable() {
							@Override
							public void run() {
								List<SortModel> list_data1 = MyFriendsActivity.friendActivity.list_data;
								for (int i = 0; i < list_data1.size(); i++) {
									if (userGuid.equals(MyFriendsActivity.friendActivity.list_data
											.get(i).GetUserGuid())) {
										return;
									}
								}
								SortModel sortModel = new SortModel();
								sortModel.SetName(userName);
								sortModel.SetUserGuid(userGuid);
								CharacterParser characterParser = CharacterParser
										.getInstance();
								// Takes the first character of the converted name, so getSelling
								// must return at least one character; e.g. a result starting "z"
								// gives "Z", while a leading digit falls through to "#".
								String sortString = characterParser
										.getSelling(userName).substring(0, 1)
										.toUpperCase();
								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									sortModel.SetSortLetters(sortString
											.toUpperCase());
								} else {
									sortModel.SetSortLetters("#");
								}
								// 根据a-z进行排序源数据
								PinyinComparator pinyinComparator = new PinyinComparator();

								MyFriendsActivity.friendActivity.list_data
										.add(sortModel);
								// The list is re-sorted after each insert, and ChatActivity is
								// told with what 1 to refresh.
								Collections.sort(
										MyFriendsActivity.friendActivity.list_data,
										pinyinComparator);
								Message msg1 = new Message();
								msg1.what = 1;
								ChatActivity.chatActivity.handler.sendMessage(msg1);
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}, String.class);
		// 当聊天人下线时，判断一个是否是处于聊天状态,
		// 在处于聊天状态的情况下，把这个人从list_data1中取出
		proxy.on("userOffline", new SubscriptionHandler1<String>() {
			@Override
			public void run(final String userGuid) {
				// The payload here is the guid string itself, not JSON; entries whose guid the
				// payload ends with are removed, then what 3 goes to ChatActivity.
				if (HubBeanUtil.isChatmsg) {
					// 好友列表只在主线程上改动
					handler.post(new Runnable() {
						@Override
						public void run() {
							List<SortModel> list_data1 = MyFriendsActivity.friendActivity.list_data;
							for (int i = 0; i < list_data1.size(); i++) {
								if (userGuid
										.endsWith(MyFriendsActivity.friendActivity.list_data
												.get(i).GetUserGuid())) {
									MyFriendsActivity.friendActivity.list_data
									.remove(i);
								}
							}
							Message msg1 = new Message();
							msg1.what = 3;
							ChatActivity.chatActivity.handler.sendMessage(msg1);
						}
					});

				}
			}
		}, String.class);
		
		
		
	}
	

	private void notifyMessage(String ticker, String expandTitle,
			String expandContent, String userName, String userGuid) {
		// The manager is stored in a static HubBeanUtil field rather than a local.
		HubBeanUtil.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// ticker 文本，即通知到达时在状态栏上滚动显示的文字
		CharSequence tickerText = ticker;
		// 通知需要显示的时间
		long when = java.lang.System.currentTimeMillis();
		// contentTitle 显示在拉开正在运行界面上的标题文本
		CharSequence contentTitle = expandTitle;
		CharSequence contentText = expandContent;
		// 点击了此通知后，载入新的Intent PendingIntent
		// 可以理解为延迟的Intent.构造时要指明Intent要进行的动作
		Intent notificationIntent = new Intent(this,
				ChatMessageActivity.class);
		// The extras tell ChatMessageActivity which conversation to open; FLAG_UPDATE_CURRENT with
		// request code 0 makes the latest sender's extras replace those of an earlier pending
		// intent.
		notificationIntent.putExtra("GUID", userGuid);
		notificationIntent.putExtra("RECVNAME", userName);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.tickerText = tickerText;
		notification.icon = R.drawable.android_logo;
		notification.when = when;
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 提示音
		notification.defaults |= Notification.DEFAULT_SOUND;
		HubBeanUtil.mNotificationManager.notify(1, notification);
	}

	
}
