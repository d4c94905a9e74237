/*
 * Wraps an ArrayList so records can be collected, read by index and merged page by page. getList
 * hands out the backing list itself, so changes made through it appear in the set.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述：数据集合，解析器把每条记录放进来
 */
public class DataSet<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<T> list = new ArrayList<T>();

	public void add(T t)
	{
		list.add(t);
	}

	public T get(int index)
	{
		return list.get(index);
	}

	public T remove(int index)
	{
		return list.remove(index);
	}

	public int size()
	{
		return list.size();
	}

	public void clear()
	{
		list.clear();
	}

	/**
	 * 追加另一个数据集（分页加载）
	 */
	public void append(DataSet<T> dataSet)
	{
		// A null set is ignored, so appending a missing page leaves the contents unchanged.
		if (dataSet != null)
		{
			list.addAll(dataSet.getList());
		}
	}

	public List<T> getList()
	{
		return list;
	}
}
