/*
 * File helpers for recursive deletion, clearing the app cache directory, and checking whether an
 * extension is in a printable list.
 */
package fenlerix.jhoa.utils;

import java.io.File;

import android.content.Context;

/**
 * @功能描述：文件与缓存清理
 */
public class FileUtils
{
	/** 可打印的文件类型 */
	private static final String PRINT_EXT = ",doc,docx,xls,xlsx,ppt,pptx,pdf,txt,";

	private Context context;

	public FileUtils()
	{
	}

	public FileUtils(Context context)
	{
		this.context = context;
	}

	/**
	 * 删除文件或目录（含子目录）
	 */
	public boolean deleteFile(File file)
	{
		if (!file.exists())
		{
			return false;
		}
		File[] files = file.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				deleteFile(f);
			}
		}
		return file.delete();
	}

	/**
	 * 清除应用缓存目录
	 */
	public boolean clearCache()
	{
		boolean ret = true;
		File[] files = context.getCacheDir().listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				// Deletion continues after a failure; the result is true only if every top-level
				// entry was removed. Requires the constructor that sets the context.
				ret &= deleteFile(f);
			}
		}
		return ret;
	}

	/**
	 * 是否可打印
	 */
	public boolean PrintFileExt(String ext)
	{
		// Commas on both sides prevent partial matches, so "do" does not match doc; the case of
		// the extension is ignored.
		return ext != null && PRINT_EXT.contains("," + ext.toLowerCase() + ",");
	}
}
