/*
 * Supplies one cell per entry on a page of app icons; each entry carries an image resource id, an
 * optional image address and a caption. A nonzero resource id takes priority. Otherwise a non-null
 * address is loaded through the shared ImageLoader, and with neither the image keeps its inflated
 * default.
 */
package fenlerix.jhoa.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.mobile.chat.ChatEmoji;

/**
 * “更多”页面一页的应用图标：本地图片或服务器应用的图片地址，下面是名称
 */
public class MoreAppPicAdapter extends BaseAdapter {

	private Context context;
	private List<ChatEmoji> data;

	public MoreAppPicAdapter(Context context, List<ChatEmoji> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatEmoji emoji = data.get(position);
		// A new cell is inflated on every call and convertView is not reused, so no cell can carry
		// a previous entry's image or caption.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_moreappitem, null);
		ImageView image = (ImageView) view.findViewById(R.id.ItemImage);
		if (emoji.getId() != 0) {
			image.setImageResource(emoji.getId());
		} else if (emoji.getFaceName() != null) {
			ImageLoader.getInstance().displayImage(emoji.getFaceName(), image);
		}
		((TextView) view.findViewById(R.id.ItemText)).setText(emoji.getCharacter());
		return view;
	}
}
