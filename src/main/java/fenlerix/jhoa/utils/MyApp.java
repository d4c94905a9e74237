/*
 * Application object that holds state passed between screens: selected recipients, groups and
 * their per-group check states, attachments for a new note, and a draft or to-do detail being
 * reused. onCreate stores the instance statically for helpers that have no Context and initializes
 * the image loader with default settings.
 */
package fenlerix.jhoa.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fenlerix.jhoa.bean.Attachment;
import fenlerix.jhoa.bean.A_DBJ;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.bean.InboxDetail;
import fenlerix.jhoa.bean.User;

/**
 * @功能描述：应用对象，在界面之间传递选中的收件人、群组等
 */
public class MyApp extends Application
{
	/** 选中的收件人 */
	private List<User> selectedUsers = new ArrayList<User>();
	/** 群组列表 */
	private DataSet<GroupBean> groups;
	/** 各群组的勾选状态 */
	private Map<String, Map<Integer, Boolean>> checkStates = new HashMap<String, Map<Integer, Boolean>>();
	/** 写便笺的附件 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/** 修改的草稿 */
	private InboxDetail inboxDetail;
	/** 转发的便笺 */
	private A_DBJ aDBJDetail;
	/** 应用实例，供没有 Context 的工具类读取登录信息 */
	private static MyApp instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Utilities such as HubBeanUtil read this instance through getInstance to get a Context.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApp getInstance()
	{
		return instance;
	}

	public List<User> getSelectedUsers()
	{
		// Returns the live list, so changes made by callers alter the shared selection.
		return selectedUsers;
	}

	public void addUser(User user)
	{
		// Adds without checking for duplicates; isContainsUser is the separate check.
		selectedUsers.add(user);
	}

	/**
	 * 按 adGuid 判断是否已选
	 */
	public boolean isContainsUser(User user)
	{
		for (User u : selectedUsers)
		{
			// Compares by adGuid. A selected user whose adGuid is null throws here.
			if (u.getAdGuid().equals(user.getAdGuid()))
			{
				return true;
			}
		}
		return false;
	}

	public void removeAllUser()
	{
		selectedUsers.clear();
	}

	public DataSet<GroupBean> getGroups()
	{
		return groups;
	}

	public void setGroups(DataSet<GroupBean> groups)
	{
		this.groups = groups;
	}

	public Map<Integer, Boolean> getcheckState(String gname)
	{
		// Returns null when no state has been stored for that group name.
		return checkStates.get(gname);
	}

	public void setcheckState(String gname, Map<Integer, Boolean> checkState)
	{
		checkStates.put(gname, checkState);
	}

	public List<Attachment> getAttachmentList()
	{
		return attachments;
	}

	public void addAttachment(Attachment attachment)
	{
		attachments.add(attachment);
	}

	public void removeAttachment(int index)
	{
		// Removes by index; an index out of range throws.
		attachments.remove(index);
	}

	/**
	 * 换一个新列表，之前取得的列表保持原样
	 */
	public void removeAllAttachment()
	{
		attachments = new ArrayList<Attachment>();
	}

	public InboxDetail getInboxDetail()
	{
		return inboxDetail;
	}

	public void setInboxDetail(InboxDetail inboxDetail)
	{
		this.inboxDetail = inboxDetail;
	}

	public A_DBJ GetADBJDetail()
	{
		return aDBJDetail;
	}

	public void setADBJDetail(A_DBJ aDBJDetail)
	{
		this.aDBJDetail = aDBJDetail;
	}
}
