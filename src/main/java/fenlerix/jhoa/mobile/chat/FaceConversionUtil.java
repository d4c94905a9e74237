/*
 * Converts face codes such as "[name]" into image spans and splits face or app entries into
 * fixed-size grid pages. A lazily created singleton builds the face list and the code-to-drawable
 * map once. getFileText turns text lines into ChatEmoji pages, padding short pages with blank
 * cells and, for faces, adding a delete key to each page. Pages are stored in emojiLists or
 * moresetting and replaced on every call.
 */
package fenlerix.jhoa.mobile.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.utils.DensityUtil;

/**
 * 表情代码与表情图片的转换，并把表情或“更多”页面的应用分页
 */
public class FaceConversionUtil {

	/** 表情名，依次对应 emoji_1、emoji_10 … emoji_91（没有 emoji_2 … emoji_9），表情代码为 [名称] */
	private static final String EMOJI_NAMES = "微笑,大哭,尴尬,发怒,调皮,呲牙,惊讶,难过,酷,冷汗,抓狂,吐,偷笑,可爱,白眼,傲慢,饥饿,困,惊恐,流汗,憨笑,大兵,奋斗,咒骂,疑问,嘘,晕,折磨,衰,骷髅,敲打,再见,擦汗,抠鼻,鼓掌,糗大了,坏笑,左哼哼,右哼哼,哈欠,鄙视,委屈,快哭了,阴险,亲亲,吓,可怜,菜刀,西瓜,啤酒,篮球,乒乓,咖啡,饭,猪头,玫瑰,凋谢,示爱,爱心,心碎,蛋糕,闪电,炸弹,刀,足球,瓢虫,便便,月亮,太阳,礼物,拥抱,强,弱,握手,胜利,抱拳,勾引,拳头,差劲,爱你,NO,OK,转圈";

	/**
	 * The one shared instance, created on the first call to getInstace.
	 */
	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情代码 -> 图片名 */
	private HashMap<String, String> emojiMap = new HashMap<String, String>();

	/** 表情列表，每行“图片文件名,表情代码” */
	public List<String> emojiFile = new ArrayList<String>();

	/** 表情分页 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	/** “更多”页面的应用分页 */
	public List<List<ChatEmoji>> moresetting = new ArrayList<List<ChatEmoji>>();

	private FaceConversionUtil() {
		String[] names = EMOJI_NAMES.split(",");
		for (int i = 0; i < names.length; i++) {
			// The first name gets emoji_1 and name i after it gets emoji_(i+9), so the second name
			// maps to emoji_10.
			String fileName = "emoji_" + (i == 0 ? 1 : i + 9);
			emojiFile.add(fileName + ".png,[" + names[i] + "]");
			emojiMap.put("[" + names[i] + "]", fileName);
		}
	}

	/**
	 * Synchronized so two threads on the first call cannot build two instances.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 把文字中的表情代码换成表情图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		// Matches any bracketed run without a "]" inside; codes that are not in emojiMap stay as
		// plain text.
		Matcher matcher = Pattern.compile("\\[[^\\]]+\\]").matcher(str);
		while (matcher.find()) {
			String fileName = emojiMap.get(matcher.group());
			if (fileName != null) {
				Drawable drawable = context.getResources().getDrawable(getResId(context, fileName));
				// Every face is drawn 24dp square whatever the image's own size.
				int size = DensityUtil.dip2px(context, 24);
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable, fileName), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 分页：isEmoji 为 true 时是表情（每页末尾加删除键，存入 emojiLists），
	 * 否则是“更多”页面的应用（存入 moresetting）。
	 * 每行为“图片文件名,名称”，服务器应用为“图片地址,名称,guid,链接,是否认证”；不满一页的用空项补齐。
	 */
	public void getFileText(Context context, boolean isEmoji, List<String> data, int pageSize) {
		List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		for (String str : data) {
			// The -1 limit keeps trailing empty fields, so a server line with an empty last field
			// still has five parts.
			String[] text = str.split(",", -1);
			ChatEmoji emoji = new ChatEmoji();
			if (text[0].contains("http://")) {
				emoji.setFaceName(text[0]);
				emoji.SetAppId(text[2]);
				emoji.SetLoadUrl(text[3]);
				emoji.SetCode(text[4]);
			} else {
				emoji.setFaceName(text[0].substring(0, text[0].lastIndexOf(".")));
				emoji.setId(getResId(context, emoji.getFaceName()));
			}
			emoji.setCharacter(text[1]);
			emojis.add(emoji);
		}
		List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
		// With 45 items and a page size of 20 the pages hold 20, 20 and 5 items, and the last is
		// padded with 15 blanks; face pages then get a 21st delete cell.
		for (int start = 0; start < emojis.size(); start += pageSize) {
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis.subList(start, Math.min(start + pageSize, emojis.size())));
			while (page.size() < pageSize) {
				page.add(new ChatEmoji());
			}
			if (isEmoji) {
				ChatEmoji del = new ChatEmoji();
				del.setId(R.drawable.face_del_icon);
				page.add(del);
			}
			pages.add(page);
		}
		// Empty data produces no pages, and the target list is still replaced with that empty
		// list.
		if (isEmoji) {
			emojiLists = pages;
		} else {
			moresetting = pages;
		}
	}

	private int getResId(Context context, String name) {
		// Looks up a drawable by name and returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
